// Stands in for the school's server: the files, images and pages it hands out.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static standin.server.SchoolApi.str;

/**
 * Stand-in for the school's server: builds the bytes it serves besides JSON. PNGs (solid colour,
 * or barcode stripes) are written by hand with zlib, PDFs as plain one-font text pages, calendars
 * as iCalendar text and the form, password and parent-portal pages as small HTML.
 */
final class Media {

    private Media() {
    }

    /** A solid-colour PNG of the given size; colour "#RRGGBB". */
    static byte[] png(String color, int width, int height) {
        int rgb = parseColor(color);
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        return png(width, height, row);
    }

    /** Black and white bars drawn from the bits of the data, with quiet zones at both ends. */
    static byte[] barcode(String data) {
        List<Boolean> bars = new ArrayList<>();
        for (int i = 0; i < 10; i++) bars.add(false);
        for (byte b : ("*" + data + "*").getBytes(StandardCharsets.UTF_8)) {
            for (int bit = 7; bit >= 0; bit--) {
                boolean on = ((b >> bit) & 1) == 1;
                bars.add(true);
                if (on) bars.add(true);
                bars.add(false);
            }
        }
        for (int i = 0; i < 10; i++) bars.add(false);
        int scale = 2;
        int width = bars.size() * scale;
        int height = 80;
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            byte v = bars.get(x / scale) ? 0 : (byte) 255;
            row[1 + x * 3] = v;
            row[2 + x * 3] = v;
            row[3 + x * 3] = v;
        }
        return png(width, height, row);
    }

    /** An RGB PNG whose rows are all the given one (filter byte first). */
    private static byte[] png(int width, int height, byte[] row) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < height; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static int parseColor(String color) {
        try {
            return Integer.parseInt(color.replace("#", ""), 16);
        } catch (RuntimeException e) {
            return 0x888888;
        }
    }

    /** A PDF with the given number of pages, each showing the title and the text. */
    static byte[] pdf(String title, String text, int pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + i * 2).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            String stream = "BT /F1 18 Tf 50 780 Td (" + pdfEscape(title) + ") Tj 0 -30 Td /F1 11 Tf ("
                    + pdfEscape(text + " (page " + (i + 1) + " of " + pages + ")") + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + i * 2) + " 0 R >>");
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfEscape(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static final String ICAL_HEAD = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Stand-in school server//EN\r\n";
    private static final DateTimeFormatter ICAL_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");

    /** An iCalendar file holding the events of a calendar node and its children (dates already resolved). */
    static String ical(JsonObject calendar) {
        StringBuilder out = new StringBuilder(ICAL_HEAD);
        out.append("X-WR-CALNAME:").append(str(calendar, "name")).append("\r\n");
        appendEvents(out, calendar);
        return out.append("END:VCALENDAR\r\n").toString();
    }

    private static void appendEvents(StringBuilder out, JsonObject calendar) {
        if (calendar.has("events")) {
            for (JsonElement e : calendar.getAsJsonArray("events")) {
                out.append(vevent(e.getAsJsonObject()));
            }
        }
        if (calendar.has("children") && calendar.get("children").isJsonArray()) {
            for (JsonElement child : calendar.getAsJsonArray("children")) {
                appendEvents(out, child.getAsJsonObject());
            }
        }
    }

    /** One VEVENT; also served alone as a single event's iCal file. */
    private static String vevent(JsonObject event) {
        StringBuilder out = new StringBuilder("BEGIN:VEVENT\r\n");
        out.append("UID:event-").append(event.get("nodeId")).append("@standin\r\n");
        out.append("SUMMARY:").append(str(event, "name")).append("\r\n");
        if (event.has("start")) out.append("DTSTART:").append(utc(str(event, "start"))).append("\r\n");
        if (event.has("end")) out.append("DTEND:").append(utc(str(event, "end"))).append("\r\n");
        if (event.has("location")) out.append("LOCATION:").append(str(event, "location")).append("\r\n");
        return out.append("END:VEVENT\r\n").toString();
    }

    static String singleEventCalendar(JsonObject event) {
        return ICAL_HEAD + vevent(event) + "END:VCALENDAR\r\n";
    }

    private static String utc(String iso) {
        return OffsetDateTime.parse(iso).withOffsetSameInstant(ZoneOffset.UTC).format(ICAL_TIME);
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * A form page with its fields. With externalSubmit the page has no button of its own; the app
     * calls the page's submit(), which posts the form and then goes to siacallback://submitsuccess
     * (or submiterror when a required field is empty or the post fails).
     */
    static String formPage(JsonObject form, boolean externalSubmit, String lang, boolean submitted) {
        if (submitted) {
            return simplePage(str(form, "title"), "<p id=\"thanks\">Thank you, your response has been submitted.</p>");
        }
        StringBuilder html = new StringBuilder("<form id=\"form\" method=\"post\">");
        html.append("<input type=\"hidden\" name=\"gTran\" value=\"").append(escape(lang)).append("\">");
        JsonArray fields = form.has("fields") ? form.getAsJsonArray("fields") : new JsonArray();
        for (JsonElement f : fields) {
            JsonObject field = f.getAsJsonObject();
            String name = str(field, "name");
            html.append("<p><label>").append(escape(str(field, "label"))).append("<br>");
            if ("textarea".equals(str(field, "type"))) {
                html.append("<textarea name=\"").append(escape(name)).append("\"").append(field.has("required") ? " required" : "").append("></textarea>");
            } else {
                html.append("<input type=\"").append(field.has("type") ? escape(str(field, "type")) : "text").append("\" name=\"")
                        .append(escape(name)).append("\"").append(field.has("required") ? " required" : "").append(">");
            }
            html.append("</label></p>");
        }
        if (!externalSubmit) {
            html.append("<button type=\"submit\">Submit</button>");
        }
        html.append("</form>");
        if (externalSubmit) {
            html.append("<script>function submit(){var f=document.getElementById('form');")
                    .append("if(!f.checkValidity()){location.href='siacallback://submiterror';return;}")
                    .append("var x=new XMLHttpRequest();x.open('POST',location.href,false);")
                    .append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
                    .append("var p=[];for(var i=0;i<f.elements.length;i++){var e=f.elements[i];if(e.name)p.push(encodeURIComponent(e.name)+'='+encodeURIComponent(e.value));}")
                    .append("try{x.send(p.join('&'));}catch(e){}")
                    .append("location.href=x.status==200?'siacallback://submitsuccess':'siacallback://submiterror';}</script>");
        }
        return simplePage(str(form, "title"), html.toString());
    }

    static String simplePage(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    /** The parent portal's grades page for one student. */
    static String gradesPage(JsonObject student) {
        StringBuilder rows = new StringBuilder();
        for (JsonElement g : student.getAsJsonArray("grades")) {
            JsonObject grade = g.getAsJsonObject();
            rows.append("<tr><td>").append(escape(str(grade, "course"))).append("</td><td>")
                    .append(escape(str(grade, "teacher"))).append("</td><td>").append(escape(str(grade, "grade"))).append("</td></tr>");
        }
        return simplePage("Grades: " + str(student, "firstName") + " " + str(student, "lastName"),
                "<table id=\"grades\"><tr><th>Course</th><th>Teacher</th><th>Grade</th></tr>" + rows + "</table>");
    }
}
