// Stands in for the school's server: its routes, data and in-memory state.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer.Request;
import standin.server.StandInServer.Response;

/**
 * Stand-in for the school's server: answers the app's routes from the data file and keeps what
 * the app sends (users, tokens, subscriptions, devices, student ID links, hall passes, tips,
 * sponsor hits, supply-list buys, form submissions) in memory. Content answers carry a revision
 * hash (SHA-1 of the language and the served JSON, the same on every host); a request that sends
 * the current hash gets 304.
 * Date strings in the data are relative to today: "@day+N HH:mm", "@day-N" and "@month+M/D HH:mm".
 * "{orgId}" and "{base}" (the scheme and host the request came to) are filled in when served.
 * Methods marked "test hook" exist for tests to read or change the state.
 */
public class SchoolApi {

    static final Gson GSON = new Gson();
    static final String DATA_FILE = "school-data.json";
    static final List<String> CONTENT_TYPES = Arrays.asList("AppSettings", "News", "NewsfeedHeaderSlides", "AbDays",
            "Events", "Contacts", "Documents", "Forms", "Pictures", "QuickLinks", "AppStoreLinks", "Locations",
            "InfoPages", "Sponsors", "VideoTour");

    private final JsonObject data;
    private final Map<Integer, JsonObject> orgs = new LinkedHashMap<>();
    private final List<JsonObject> users = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> refreshTokens = new ConcurrentHashMap<>();
    private final List<JsonObject> devices = Collections.synchronizedList(new ArrayList<>());
    private final Map<Integer, Map<String, Sub>> subscriptions = new ConcurrentHashMap<>();
    private final Map<Integer, String> lastDeviceByOrg = new ConcurrentHashMap<>();
    /** Device ids that a subscription replaced through oldDeviceId; a device still using one needs a new id. */
    private final Set<String> replacedDeviceIds = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> studentLinks = new ConcurrentHashMap<>();
    private final List<HallPass> hallPasses = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> tips = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> sponsorHits = new ConcurrentHashMap<>();
    private final Map<String, Integer> supplyListBuys = new ConcurrentHashMap<>();
    private final List<Map<String, String>> formSubmissions = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    private final ZoneId zone = ZoneId.systemDefault();
    private volatile String contentLanguage;

    SchoolApi(JsonObject data) {
        this.data = data;
        for (JsonElement org : data.getAsJsonArray("organizations")) {
            orgs.put(org.getAsJsonObject().get("orgId").getAsInt(), org.getAsJsonObject());
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject().deepCopy());
        }
    }

    /** The data file: stubs/server/data on the class path, or the file itself (run from the project root). */
    static JsonObject loadData() throws IOException {
        try (InputStream in = open(DATA_FILE)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static InputStream open(String name) throws IOException {
        InputStream in = SchoolApi.class.getClassLoader().getResourceAsStream(name);
        if (in != null) {
            return in;
        }
        for (Path dir : new Path[]{Paths.get("stubs/server/data"), Paths.get("data"), Paths.get("../data")}) {
            if (Files.exists(dir.resolve(name))) {
                return new FileInputStream(dir.resolve(name).toFile());
            }
        }
        throw new IOException("stand-in server: " + name + " not found on the class path or in stubs/server/data");
    }

    // ---------------------------------------------------------------- dispatch

    private Matcher match;

    private boolean route(Request r, String method, String regex) {
        if (!r.method.equals(method)) {
            return false;
        }
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(r.path.replaceAll("/+$", ""));
        if (m.matches()) {
            match = m;
            return true;
        }
        return false;
    }

    private int g(int group) {
        return Integer.parseInt(match.group(group));
    }

    synchronized Response dispatch(Request r) {
        if ("portal.district.example".equals(r.host)) {
            return parentPortal(r);
        }
        if ("admin.portal.example".equals(r.host) && r.path.startsWith("/AppLogin/")) {
            return Response.text(200, "text/html", Media.simplePage("Clever", "<p>Signing in with Clever&hellip;</p>"));
        }
        String n = "(\\d+)";
        // Content and files
        if (route(r, "GET", "/api/content/" + n + "/News/pages/" + n)) return newsPage(r, g(1), g(2));
        if (route(r, "GET", "/api/content/" + n + "/News/contacts/" + n)) return contactNews(r, g(1), g(2));
        if (route(r, "GET", "/api/content/" + n + "/(\\w+)")) return content(r, g(1), match.group(2));
        if (route(r, "GET", "/FileResource/DownloadFile/([^/]+)")) return file(r, match.group(1));
        if (route(r, "GET", "/Content/.+\\.png")) return new Response(200, "image/png", Media.png("#9E9E9E", 48, 48));
        if (route(r, "GET", "/BarCode/GenerateBarCode")) return barcode(r);
        if (route(r, "GET", "/Calendar/ICal/" + n)) return ical(r, g(1), false);
        if (route(r, "GET", "/Calendar/EventICal/" + n)) return ical(r, g(1), true);
        if (route(r, "GET", "/Forms/Form/" + n)) return formPage(r, g(1));
        if (route(r, "POST", "/Forms/Form/" + n)) return formSubmit(r, g(1));
        if (route(r, "GET", "/Pages/([\\w-]+)")) return webPage(match.group(1));
        if (route(r, "GET", "/Account/ForgotPassword")) return forgotPassword(r);
        if (route(r, "POST", "/Account/ForgotPassword")) return forgotPassword(r);
        if (route(r, "POST", "/api/token")) return token(r);
        // Districts
        if (route(r, "GET", "/api/districts/" + n + "/setup")) return districtSetup(g(1));
        if (route(r, "GET", "/api/districts/" + n + "/theme")) return districtTheme(g(1));
        if (route(r, "GET", "/api/districts/" + n + "/organization")) return districtOrganization(g(1));
        if (route(r, "GET", "/api/districts/" + n + "/organizations")) return districtOrganizations(g(1));
        // Account
        if (route(r, "GET", "/api/organizations/" + n + "/auth-options")) return authOptions(g(1));
        if (route(r, "GET", "/api/organizations/" + n + "/access")) return access(r, g(1));
        if (route(r, "POST", "/api/account/google-auth")) return googleAuth(body(r));
        if (route(r, "POST", "/api/account/google-login")) return googleLogin(body(r));
        if (route(r, "POST", "/api/account/clever-login")) return cleverLogin(body(r));
        if (route(r, "POST", "/api/account/register")) return register(body(r));
        if (route(r, "POST", "/api/account/devices")) return registerDevice(body(r));
        if (route(r, "GET", "/api/account/profile")) return profile(r);
        if (route(r, "PUT", "/api/account/profile")) return updateProfile(r, body(r));
        if (route(r, "POST", "/api/account/password")) return changePassword(r, body(r));
        if (route(r, "POST", "/api/account/logout")) return logout(r, body(r));
        if (route(r, "PUT", "/api/organizations/" + n + "/role")) return updateRole(r, g(1), body(r));
        // Subscriptions
        if (route(r, "POST", "/api/organizations/" + n + "/subscriptions")) return subscribe(g(1), body(r));
        if (route(r, "GET", "/api/organizations/" + n + "/subscriptions/status")) return subscriptionStatus(g(1), r.q("deviceId"));
        if (route(r, "POST", "/api/organizations/" + n + "/subscriptions/badge-reset")) return badgeReset(g(1), body(r));
        if (route(r, "GET", "/api/organizations/" + n + "/subscriptions/subscribed")) return isSubscribed(g(1), r.q("deviceId"));
        if (route(r, "GET", "/api/organizations/" + n + "/my-alerts")) return myAlerts(g(1));
        if (route(r, "GET", "/api/subscriptions")) return organizationSubscriptions(r.q("deviceId"));
        // Student ID and hall passes
        if (route(r, "GET", "/api/organizations/" + n + "/student-id")) return studentIdCard(g(1), r.q("deviceId"));
        if (route(r, "POST", "/api/organizations/" + n + "/student-id")) return associateStudentId(g(1), body(r));
        if (route(r, "DELETE", "/api/organizations/" + n + "/student-id")) return disassociateStudentId(g(1), r.q("deviceId"));
        if (route(r, "GET", "/api/organizations/" + n + "/hall-passes/remaining")) return remainingHallPasses(g(1), r.q("studentId"));
        if (route(r, "GET", "/api/organizations/" + n + "/hall-passes/status")) return hallPassStatus(g(1), r.q("studentIdCardId"));
        if (route(r, "GET", "/api/organizations/" + n + "/hall-passes/active")) return activeHallPass(g(1), r.q("deviceId"));
        if (route(r, "GET", "/api/organizations/" + n + "/hall-passes/teachers")) return hallPassTeachers(g(1));
        if (route(r, "GET", "/api/organizations/" + n + "/hall-passes/reasons")) return Response.json(hallPassData(g(1)).getAsJsonArray("reasons"));
        if (route(r, "POST", "/api/organizations/" + n + "/hall-passes/students")) return hallPassStudents(g(1), body(r));
        if (route(r, "POST", "/api/organizations/" + n + "/hall-passes")) return issueHallPass(g(1), body(r));
        if (route(r, "POST", "/api/organizations/" + n + "/hall-passes/check-in")) return checkInHallPass(g(1), body(r));
        // Tip line, supply lists, sponsors
        if (route(r, "GET", "/api/organizations/" + n + "/tip-line")) return tipLineInfo(g(1));
        if (route(r, "POST", "/api/organizations/" + n + "/tip-line/tips")) return sendTip(r, g(1));
        if (route(r, "GET", "/api/organizations/" + n + "/supply-lists")) return supplyLists(g(1));
        if (route(r, "GET", "/api/organizations/" + n + "/supply-lists/" + n + "/(items|affiliates)")) return supplyListPart(r, g(1), g(2), match.group(3));
        if (route(r, "POST", "/api/organizations/" + n + "/supply-lists/" + n + "/buy")) return supplyListBuy(g(1), g(2));
        if (route(r, "POST", "/api/organizations/" + n + "/sponsors/" + n + "/hits")) return sponsorHit(g(1), g(2));
        // Portal and the legacy pickers
        if (route(r, "GET", "/api/portal")) return portal();
        if (route(r, "GET", "/api/portal/countries")) return portalCountries();
        if (route(r, "GET", "/api/portal/countries/" + n + "/states")) return portalStates(g(1));
        if (route(r, "GET", "/api/portal/countries/" + n + "/states/" + n + "/organizations")) return portalOrganizations(g(1), g(2), null);
        if (route(r, "GET", "/api/portal/organizations")) return portalOrganizations(intOrNull(r.q("countryId")), intOrNull(r.q("stateId")), r.q("filter"));
        if (route(r, "GET", "/api/countries")) return Response.json(data.getAsJsonArray("countries"));
        if (route(r, "GET", "/api/countries/" + n + "/states")) return legacyStates(g(1));
        if (route(r, "GET", "/api/states/" + n + "/organizations")) return legacyOrganizations(g(1));
        return notFound("No route for " + r.method + " " + r.path);
    }

    // ---------------------------------------------------------------- content

    private Response content(Request r, int orgId, String type) {
        JsonObject org = orgs.get(orgId);
        if (org == null) {
            return notFound("Unknown organization " + orgId);
        }
        if (!CONTENT_TYPES.contains(type)) {
            return notFound("Unknown content type " + type);
        }
        String lang = lang(r);
        contentLanguage = lang;
        JsonObject answer;
        if ("AppSettings".equals(type)) {
            answer = appSettings(r, orgId);
        } else {
            List<JsonElement> items = items(r, orgId, type);
            if ("News".equals(type)) {
                items = page(items, newsPageSize(org), 1);
            }
            answer = tree(items);
        }
        if (addRevision(answer, lang, base(r)).equals(r.q("revisionHash"))) {
            return Response.status(304);
        }
        return Response.json(answer);
    }

    /**
     * Adds revision.revisionHash (SHA-1 of the language and the JSON, with the base it was served
     * through put back as "{base}", so the same content has the same hash on every host) and
     * returns the hash.
     */
    private static String addRevision(JsonObject answer, String lang, String base) {
        String hash = sha1(lang + "\n" + GSON.toJson(answer).replace(base, "{base}"));
        JsonObject revision = new JsonObject();
        revision.addProperty("revisionHash", hash);
        answer.add("revision", revision);
        return hash;
    }

    private JsonObject tree(List<JsonElement> items) {
        JsonObject tree = new JsonObject();
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        tree.add("items", array);
        Set<String> resources = new LinkedHashSet<>();
        collectResources(array, resources);
        JsonArray res = new JsonArray();
        resources.forEach(res::add);
        tree.add("resources", res);
        return tree;
    }

    /** File ids named anywhere in the content: what the app caches ahead. */
    private void collectResources(JsonElement e, Set<String> out) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> collectResources(x, out));
        } else if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(x -> collectResources(x.getValue(), out));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && files().has(e.getAsString())
                && files().getAsJsonObject(e.getAsString()).get("name").getAsString().endsWith(".png")) {
            out.add(e.getAsString());
        }
    }

    /** The org's items of one type, dates resolved, news filtered by the signed-in user's role and visibility. */
    private List<JsonElement> items(Request r, int orgId, String type) {
        JsonObject content = orgs.get(orgId).getAsJsonObject("content");
        List<JsonElement> items = new ArrayList<>();
        if (content == null || !content.has(type)) {
            return items;
        }
        JsonArray resolved = resolve(content.get(type), r, orgId).getAsJsonArray();
        if (!"News".equals(type)) {
            resolved.forEach(items::add);
            return items;
        }
        JsonObject user = user(r);
        Integer role = user == null ? null : roleOf(user, orgId);
        OffsetDateTime now = OffsetDateTime.now(zone);
        for (JsonElement e : resolved) {
            JsonObject news = e.getAsJsonObject();
            if (news.has("visibleUntil") && OffsetDateTime.parse(news.get("visibleUntil").getAsString()).isBefore(now)) {
                continue;
            }
            JsonArray roles = news.getAsJsonArray("roleIds");
            if (roles != null && roles.size() > 0 && (role == null || !roles.contains(new JsonPrimitive(role)))) {
                continue;
            }
            items.add(news);
        }
        return items;
    }

    private static List<JsonElement> page(List<JsonElement> items, int size, int page) {
        int from = Math.min(items.size(), (page - 1) * size);
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
    }

    private static int newsPageSize(JsonObject org) {
        return org.has("newsPageSize") ? org.get("newsPageSize").getAsInt() : 5;
    }

    private Response newsPage(Request r, int orgId, int page) {
        if (!orgs.containsKey(orgId)) {
            return notFound("Unknown organization " + orgId);
        }
        JsonObject answer = new JsonObject();
        JsonArray array = new JsonArray();
        page(items(r, orgId, "News"), newsPageSize(orgs.get(orgId)), Math.max(1, page)).forEach(array::add);
        answer.add("items", array);
        return Response.json(answer);
    }

    private Response contactNews(Request r, int orgId, int contactId) {
        if (!orgs.containsKey(orgId)) {
            return notFound("Unknown organization " + orgId);
        }
        Integer categoryId = intOrNull(r.q("categoryId"));
        boolean known = false;
        for (JsonElement c : array(orgs.get(orgId), "contactCategories")) {
            if (c.getAsJsonObject().get("contactId").getAsInt() == contactId) {
                for (JsonElement cat : c.getAsJsonObject().getAsJsonArray("categories")) {
                    known |= categoryId != null && cat.getAsJsonObject().get("id").getAsInt() == categoryId;
                }
            }
        }
        List<JsonElement> items = new ArrayList<>();
        if (known) {
            for (JsonElement e : items(r, orgId, "News")) {
                JsonArray cats = e.getAsJsonObject().getAsJsonArray("categoryIds");
                if (cats != null && cats.contains(new JsonPrimitive(categoryId))) {
                    items.add(e);
                }
            }
        }
        JsonObject answer = tree(items);
        addRevision(answer, lang(r), base(r));
        return Response.json(answer);
    }

    /** Default AppSettings with the org's own values laid over them. */
    private JsonObject mergedSettings(int orgId) {
        JsonObject settings = data.getAsJsonObject("defaultAppSettings").deepCopy();
        if (orgs.containsKey(orgId) && orgs.get(orgId).has("appSettings")) {
            merge(settings, orgs.get(orgId).getAsJsonObject("appSettings"));
        }
        return settings;
    }

    /** The org's AppSettings, orgId and organizationName filled in. */
    private JsonObject appSettings(Request r, int orgId) {
        JsonObject settings = mergedSettings(orgId);
        settings.addProperty("orgId", orgId);
        settings.addProperty("organizationName", orgs.get(orgId).get("name").getAsString());
        return resolve(settings, r, orgId).getAsJsonObject();
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else {
                into.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private static final Pattern DAY = Pattern.compile("@day([+-]\\d+)(?: (\\d{1,2}):(\\d{2}))?");
    private static final Pattern MONTH = Pattern.compile("@month([+-]\\d+)/(\\d{1,2})(?: (\\d{1,2}):(\\d{2}))?");

    /** A copy with relative dates made absolute and {orgId}/{base} filled in. */
    private JsonElement resolve(JsonElement e, Request r, int orgId) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(resolve(x, r, orgId)));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> out.add(x.getKey(), resolve(x.getValue(), r, orgId)));
            if (out.has("allDayEvent") && out.has("start") && !out.has("intervalStr")) {
                addIntervals(out);
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            Matcher day = DAY.matcher(s);
            if (day.matches()) {
                LocalDate date = LocalDate.now(zone).plusDays(Integer.parseInt(day.group(1)));
                return new JsonPrimitive(dateTime(date, day.group(2), day.group(3)));
            }
            Matcher month = MONTH.matcher(s);
            if (month.matches()) {
                LocalDate first = LocalDate.now(zone).withDayOfMonth(1).plusMonths(Integer.parseInt(month.group(1)));
                LocalDate date = first.withDayOfMonth(Math.min(Integer.parseInt(month.group(2)), first.lengthOfMonth()));
                return new JsonPrimitive(dateTime(date, month.group(3), month.group(4)));
            }
            if (s.contains("{")) {
                return new JsonPrimitive(s.replace("{orgId}", String.valueOf(orgId)).replace("{base}", base(r)));
            }
        }
        return e;
    }

    private static final DateTimeFormatter DAY_TEXT = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US);
    private static final DateTimeFormatter TIME_TEXT = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

    /** An event's dates as the server words them: intervalStr (details) and shortIntervalStr (list rows). */
    private static void addIntervals(JsonObject event) {
        OffsetDateTime start = OffsetDateTime.parse(str(event, "start"));
        OffsetDateTime end = event.has("end") ? OffsetDateTime.parse(str(event, "end")) : start;
        String times = event.get("allDayEvent").getAsBoolean() ? "All day"
                : start.format(TIME_TEXT) + " - " + end.format(TIME_TEXT);
        event.addProperty("shortIntervalStr", times);
        event.addProperty("intervalStr", start.toLocalDate().equals(end.toLocalDate()) ? start.format(DAY_TEXT) + " " + times
                : start.format(DAY_TEXT) + " - " + end.format(DAY_TEXT));
    }

    private String dateTime(LocalDate date, String hour, String minute) {
        LocalTime time = hour == null ? LocalTime.MIDNIGHT : LocalTime.of(Integer.parseInt(hour), Integer.parseInt(minute));
        return ZonedDateTime.of(date, time, zone).toOffsetDateTime().format(ISO);
    }

    private static String base(Request r) {
        boolean https = r.exchange instanceof com.sun.net.httpserver.HttpsExchange;
        String host = r.header("Host");
        return (https ? "https://" : "http://") + (host == null ? "127.0.0.1:" + StandInServer.DEFAULT_PORT : host);
    }

    private static String lang(Request r) {
        return r.q("gTran") == null ? "en" : r.q("gTran");
    }

    // ---------------------------------------------------------------- files, pages

    private JsonObject files() {
        return data.getAsJsonObject("files");
    }

    private Response file(Request r, String id) {
        if (!files().has(id)) {
            return notFound("Unknown file " + id);
        }
        JsonObject file = files().getAsJsonObject(id);
        String name = file.get("name").getAsString();
        Response response;
        if (name.endsWith(".png")) {
            int width = r.q("width") != null ? Math.max(1, Math.min(1024, Integer.parseInt(r.q("width")))) : intOr(file, "width", 96);
            int height = Math.max(1, width * intOr(file, "height", 96) / intOr(file, "width", 96));
            response = new Response(200, "image/png", Media.png(str(file, "color"), width, height));
        } else if (name.endsWith(".pdf")) {
            response = new Response(200, "application/pdf", Media.pdf(str(file, "title"), str(file, "text"), intOr(file, "pages", 1)));
        } else {
            response = Response.text(200, "text/plain", str(file, "text"));
        }
        return response.header("Content-Disposition", "attachment; filename=" + name);
    }

    private Response barcode(Request r) {
        if (r.q("data") == null || r.q("data").isEmpty()) {
            return Response.json(400, result(false, "data is required"));
        }
        return new Response(200, "image/png", Media.barcode(r.q("data")));
    }

    private Response ical(Request r, int nodeId, boolean single) {
        for (int orgId : orgs.keySet()) {
            for (JsonElement calendar : items(r, orgId, "Events")) {
                JsonObject found = findNode(calendar.getAsJsonObject(), nodeId, single);
                if (found != null) {
                    String text = single ? Media.singleEventCalendar(found) : Media.ical(found);
                    return Response.text(200, "text/calendar", text)
                            .header("Content-Disposition", "attachment; filename=" + (single ? "event-" : "calendar-") + nodeId + ".ics");
                }
            }
        }
        return notFound("Unknown calendar " + nodeId);
    }

    private static JsonObject findNode(JsonObject calendar, int nodeId, boolean event) {
        if (!event && calendar.get("nodeId").getAsInt() == nodeId) {
            return calendar;
        }
        if (event) {
            for (JsonElement e : array(calendar, "events")) {
                if (e.getAsJsonObject().get("nodeId").getAsInt() == nodeId) {
                    return e.getAsJsonObject();
                }
            }
        }
        for (JsonElement child : array(calendar, "children")) {
            JsonObject found = findNode(child.getAsJsonObject(), nodeId, event);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Response formPage(Request r, int formId) {
        JsonObject form = data.getAsJsonObject("forms").getAsJsonObject(String.valueOf(formId));
        if (form == null) {
            return Response.text(404, "text/html", Media.simplePage("Not found", "<p>No such form.</p>"));
        }
        return Response.text(200, "text/html", Media.formPage(form, "true".equals(r.q("externalSubmit")), lang(r), false));
    }

    private Response formSubmit(Request r, int formId) {
        JsonObject form = data.getAsJsonObject("forms").getAsJsonObject(String.valueOf(formId));
        if (form == null) {
            return Response.text(404, "text/html", Media.simplePage("Not found", "<p>No such form.</p>"));
        }
        Map<String, String> values = StandInServer.parseForm(r.bodyText());
        for (JsonElement f : array(form, "fields")) {
            String name = f.getAsJsonObject().get("name").getAsString();
            if (f.getAsJsonObject().has("required") && (values.get(name) == null || values.get(name).trim().isEmpty())) {
                return Response.text(400, "text/html", Media.simplePage(str(form, "title"), "<p>Please fill in " + Media.escape(name) + ".</p>"));
            }
        }
        values.put("formId", String.valueOf(formId));
        formSubmissions.add(values);
        return Response.text(200, "text/html", Media.formPage(form, false, lang(r), true));
    }

    /** The school's web pages that links point at: the data's pages, or a plain page named after the link. */
    private Response webPage(String name) {
        JsonObject page = data.getAsJsonObject("webPages").getAsJsonObject(name);
        return Response.text(200, "text/html", page == null ? Media.simplePage(name.replace('-', ' '), "<p>" + Media.escape(name) + "</p>")
                : Media.simplePage(str(page, "title"), str(page, "html")));
    }

    private Response forgotPassword(Request r) {
        if ("POST".equals(r.method)) {
            String email = StandInServer.parseForm(r.bodyText()).get("email");
            return Response.text(200, "text/html", Media.simplePage("Forgot password",
                    "<p>If " + Media.escape(email) + " belongs to an account, a link to reset the password has been sent.</p>"));
        }
        return Response.text(200, "text/html", Media.simplePage("Forgot password",
                "<form method=\"post\"><p><label>E-mail<br><input type=\"email\" name=\"email\" required></label></p><button type=\"submit\">Send</button></form>"));
    }

    /** The district's parent portal (grades screen): PP903.pgm with task chkstat, rtrvstdt or dspstdts. */
    private Response parentPortal(Request r) {
        if (!r.path.equalsIgnoreCase("/parentportal/PP903.pgm")) {
            return Response.text(404, "text/plain", "NOT FOUND");
        }
        String task = r.q("task") == null ? "" : r.q("task");
        if ("chkstat".equals(task)) {
            return Response.text(200, "text/plain", "CONNECTION SUCCESSFUL");
        }
        String id = r.q("stdt");
        String pin = r.q("pin");
        JsonObject student = null;
        for (JsonElement s : data.getAsJsonObject("parentPortal").getAsJsonArray("students")) {
            JsonObject o = s.getAsJsonObject();
            if (o.get("studentId").getAsString().equals(id) && o.get("pin").getAsString().equals(pin)) {
                student = o;
            }
        }
        if ("rtrvstdt".equals(task)) {
            if (id == null || id.isEmpty() || pin == null || pin.isEmpty()) {
                return Response.text(200, "text/plain", "ERROR|MISSING STUDENT ID OR PIN");
            }
            return Response.text(200, "text/plain", student == null ? "NOT FOUND|INVALID STUDENT ID OR PIN"
                    : "STUDENT|" + id + "|" + str(student, "lastName").toUpperCase() + ", " + str(student, "firstName").toUpperCase());
        }
        if ("dspstdts".equals(task)) {
            return Response.text(200, "text/html", student == null
                    ? Media.simplePage("Grades", "<p>Invalid student ID or PIN.</p>") : Media.gradesPage(student));
        }
        return Response.text(200, "text/plain", "ERROR|UNKNOWN TASK");
    }

    // ---------------------------------------------------------------- tokens and users

    private static final class Token {
        final JsonObject user;
        volatile long expiresAt;

        Token(JsonObject user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    private Response token(Request r) {
        Map<String, String> form = StandInServer.parseForm(r.bodyText());
        if (!"schoolinfoapp".equals(form.get("client_id"))) {
            return tokenError(400, "invalid_client", "The client is not known.");
        }
        String grant = form.get("grant_type");
        if ("password".equals(grant)) {
            JsonObject user = findUser(form.get("username"));
            if (user == null || !user.has("password") || !user.get("password").getAsString().equals(form.get("password"))) {
                return tokenError(400, "invalid_grant", "The user name or password is incorrect.");
            }
            if (user.has("locked") && user.get("locked").getAsBoolean()) {
                return tokenError(403, "access_denied", "This account is locked.");
            }
            return Response.json(issue(user));
        }
        if ("refresh_token".equals(grant)) {
            String refresh = form.get("refresh_token");
            JsonObject user = refresh == null ? null : refreshTokens.remove(refresh);
            if (user == null) {
                return tokenError(400, "invalid_grant", "The refresh token is invalid or has expired.");
            }
            return Response.json(issue(user));
        }
        return tokenError(400, "unsupported_grant_type", "The grant type is not supported.");
    }

    private static Response tokenError(int status, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return Response.json(status, o);
    }

    private JsonObject issue(JsonObject user) {
        String access = randomToken();
        String refresh = randomToken();
        tokens.put(access, new Token(user, System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000));
        refreshTokens.put(refresh, user);
        JsonObject auth = new JsonObject();
        auth.addProperty("access_token", access);
        auth.addProperty("token_type", "bearer");
        auth.addProperty("expires_in", TOKEN_LIFETIME_SECONDS);
        auth.addProperty("refresh_token", refresh);
        auth.addProperty("userName", user.get("userName").getAsString());
        return auth;
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private JsonObject findUser(String name) {
        if (name == null) {
            return null;
        }
        synchronized (users) {
            for (JsonObject u : users) {
                if (name.equalsIgnoreCase(u.get("userName").getAsString()) || name.equalsIgnoreCase(str(u, "email"))) {
                    return u;
                }
            }
        }
        return null;
    }

    /** The user of the request's Bearer token, or null when absent, unknown or expired. */
    private JsonObject user(Request r) {
        String auth = r.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        Token token = tokens.get(auth.substring(7).trim());
        return token == null || token.expiresAt < System.currentTimeMillis() ? null : token.user;
    }

    private static Response unauthorized() {
        JsonObject o = new JsonObject();
        o.addProperty("message", "Authorization has been denied for this request.");
        return Response.json(401, o);
    }

    private Integer roleOf(JsonObject user, int orgId) {
        JsonObject c = connection(user, orgId);
        return c == null ? null : c.get("roleId").getAsInt();
    }

    private static JsonObject connection(JsonObject user, int orgId) {
        for (JsonElement c : array(user, "connectedOrganizations")) {
            if (c.getAsJsonObject().get("orgId").getAsInt() == orgId) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** One part of an org's AppSettings (defaults with the org's values laid over them). */
    private JsonObject settings(int orgId, String part) {
        JsonObject settings = mergedSettings(orgId);
        return settings.has(part) && settings.get(part).isJsonObject() ? settings.getAsJsonObject(part) : new JsonObject();
    }

    private JsonObject orgAuthOptions(int orgId) {
        return settings(orgId, "authOptions");
    }

    private JsonObject findRole(int orgId, int roleId) {
        for (JsonElement role : array(orgAuthOptions(orgId), "allRoles")) {
            if (role.getAsJsonObject().get("id").getAsInt() == roleId) {
                return role.getAsJsonObject();
            }
        }
        return null;
    }

    private void connect(JsonObject user, int orgId, int roleId) {
        JsonObject c = connection(user, orgId);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("orgId", orgId);
            if (!user.has("connectedOrganizations")) {
                user.add("connectedOrganizations", new JsonArray());
            }
            user.getAsJsonArray("connectedOrganizations").add(c);
        }
        c.addProperty("roleId", roleId);
    }

    /** The org a request names: its orgId, or the district's primary school for a siteId alone. */
    private int orgOf(JsonObject params) {
        Integer orgId = intOrNull(str(params, "orgId"));
        if (orgId != null && orgId > 0) {
            return orgId;
        }
        JsonObject district = district(intOr(params, "siteId", 0));
        return district == null ? 0 : district.get("organizationId").getAsInt();
    }

    private Response authOptions(int orgId) {
        if (!orgs.containsKey(orgId)) {
            return notFound("Unknown organization " + orgId);
        }
        return Response.json(orgAuthOptions(orgId));
    }

    private Response access(Request r, int orgId) {
        JsonObject user = user(r);
        if (user == null) {
            return unauthorized();
        }
        JsonObject o = new JsonObject();
        o.addProperty("hasAccess", connection(user, orgId) != null);
        return Response.json(o);
    }

    private Response googleAuth(JsonObject p) {
        int orgId = orgOf(p);
        JsonObject options = orgAuthOptions(orgId);
        if (!bool(options, "googleEnabled")) {
            return Response.json(result(false, "Google sign-in is not enabled for this organization."));
        }
        if (str(p, "email").isEmpty()) {
            return Response.json(result(false, "The Google account has no e-mail address."));
        }
        JsonObject user = findUser(str(p, "email"));
        JsonObject auth = new JsonObject();
        Integer role = user == null ? null : roleOf(user, orgId);
        auth.addProperty("shouldSelectRole", role == null && array(options, "selfRegistrationRoles").size() > 0);
        auth.addProperty("roleId", role);
        return Response.json(result(true, null, auth));
    }

    private Response googleLogin(JsonObject p) {
        int orgId = orgOf(p);
        if (!bool(orgAuthOptions(orgId), "googleEnabled")) {
            return Response.json(result(false, "Google sign-in is not enabled for this organization."));
        }
        if (str(p, "idToken").isEmpty() || str(p, "email").isEmpty()) {
            return Response.json(result(false, "The Google sign-in could not be verified."));
        }
        JsonObject user = findUser(str(p, "email"));
        Integer roleId = intOrNull(str(p, "roleId"));
        if (user == null) {
            if (roleId == null && array(orgAuthOptions(orgId), "selfRegistrationRoles").size() > 0) {
                return Response.json(result(false, "Please choose a role."));
            }
            String name = !str(p, "name").isEmpty() ? str(p, "name") : str(p, "displayName");
            user = newUser(str(p, "email"), null, name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name,
                    name.contains(" ") ? name.substring(name.indexOf(' ') + 1) : "");
        }
        if (roleId != null && connection(user, orgId) == null) {
            connect(user, orgId, roleId);
        }
        return Response.json(result(true, null, issue(user)));
    }

    private Response cleverLogin(JsonObject p) {
        int orgId = orgOf(p);
        if (!bool(orgAuthOptions(orgId), "cleverEnabled")) {
            return Response.json(result(false, "Clever sign-in is not enabled for this organization."));
        }
        JsonObject codes = data.getAsJsonObject("cleverCodes");
        String code = str(p, "code");
        JsonObject user = codes.has(code) ? findUser(codes.get(code).getAsString()) : null;
        if (user == null) {
            return Response.json(result(false, "The Clever sign-in could not be verified."));
        }
        return Response.json(result(true, null, issue(user)));
    }

    private JsonObject newUser(String email, String password, String firstName, String lastName) {
        JsonObject user = new JsonObject();
        user.addProperty("userName", email);
        user.addProperty("email", email);
        if (password != null) {
            user.addProperty("password", password);
        }
        user.addProperty("firstName", firstName);
        user.addProperty("lastName", lastName);
        user.add("connectedOrganizations", new JsonArray());
        users.add(user);
        return user;
    }

    private Response register(JsonObject p) {
        int orgId = orgOf(p);
        JsonObject options = orgAuthOptions(orgId);
        String email = str(p, "email").trim();
        if (!orgs.containsKey(orgId) || !bool(options, "registrationEnabled")) {
            return Response.json(result(false, "Registration is not enabled for this organization."));
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Response.json(result(false, "Please enter a valid e-mail address."));
        }
        if (findUser(email) != null) {
            return Response.json(result(false, "An account with this e-mail address already exists."));
        }
        if (str(p, "firstName").trim().isEmpty() || str(p, "lastName").trim().isEmpty()) {
            return Response.json(result(false, "Please enter your first and last name."));
        }
        String password = str(p, "password");
        if (password.length() < 6) {
            return Response.json(result(false, "The password must be at least 6 characters long."));
        }
        if (!password.equals(str(p, "confirmPassword"))) {
            return Response.json(result(false, "The passwords do not match."));
        }
        Integer roleId = intOrNull(str(p, "roleId"));
        boolean roleAllowed = roleId == null;
        for (JsonElement role : array(options, "selfRegistrationRoles")) {
            roleAllowed |= roleId != null && role.getAsJsonObject().get("id").getAsInt() == roleId;
        }
        if (!roleAllowed) {
            return Response.json(result(false, "This role cannot be chosen."));
        }
        JsonObject user = newUser(email, password, str(p, "firstName").trim(), str(p, "lastName").trim());
        if (roleId != null) {
            connect(user, orgId, roleId);
        }
        if (!str(p, "deviceId").isEmpty()) {
            JsonObject device = new JsonObject();
            device.addProperty("userName", email);
            device.addProperty("orgId", orgId);
            device.addProperty("deviceId", str(p, "deviceId"));
            addDevice(device);
        }
        return Response.json(result(true, null, issue(user)));
    }

    private Response registerDevice(JsonObject p) {
        if (str(p, "deviceId").isEmpty()) {
            return Response.json(result(false, "deviceId is required."));
        }
        addDevice(p);
        return Response.json(result(true, null));
    }

    private void addDevice(JsonObject device) {
        synchronized (devices) {
            devices.removeIf(d -> str(d, "deviceId").equals(str(device, "deviceId")));
            devices.add(device);
        }
    }

    private Response profile(Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return unauthorized();
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("userName", str(user, "userName"));
        profile.addProperty("disablePasswordChange", bool(user, "disablePasswordChange"));
        JsonObject app = new JsonObject();
        app.addProperty("firstName", str(user, "firstName"));
        app.addProperty("lastName", str(user, "lastName"));
        app.addProperty("forbidChanges", bool(user, "forbidChanges"));
        app.addProperty("mustChangePassword", bool(user, "mustChangePassword"));
        profile.add("appProfile", app);
        JsonArray connected = new JsonArray();
        for (JsonElement c : array(user, "connectedOrganizations")) {
            JsonObject model = c.getAsJsonObject().deepCopy();
            JsonObject role = findRole(model.get("orgId").getAsInt(), model.get("roleId").getAsInt());
            model.addProperty("roleName", role == null ? "" : str(role, "name"));
            model.addProperty("forbidChangeRole", bool(model, "forbidChangeRole"));
            connected.add(model);
        }
        profile.add("connectedOrganizations", connected);
        return Response.json(profile);
    }

    private Response updateProfile(Request r, JsonObject p) {
        JsonObject user = user(r);
        if (user == null) {
            return unauthorized();
        }
        if (bool(user, "forbidChanges")) {
            return Response.json(result(false, "Your profile cannot be changed."));
        }
        if (str(p, "firstName").trim().isEmpty() || str(p, "lastName").trim().isEmpty()) {
            return Response.json(result(false, "Please enter your first and last name."));
        }
        String userName = str(p, "userName").trim();
        if (!userName.isEmpty() && !userName.equalsIgnoreCase(str(user, "userName"))) {
            if (findUser(userName) != null) {
                return Response.json(result(false, "This user name is already taken."));
            }
            user.addProperty("userName", userName);
        }
        user.addProperty("firstName", str(p, "firstName").trim());
        user.addProperty("lastName", str(p, "lastName").trim());
        return Response.json(result(true, "Your profile has been saved."));
    }

    private Response changePassword(Request r, JsonObject p) {
        JsonObject user = user(r);
        if (user == null) {
            return unauthorized();
        }
        if (bool(user, "disablePasswordChange")) {
            return Response.json(result(false, "The password of this account cannot be changed."));
        }
        if (!str(user, "password").equals(str(p, "oldPassword"))) {
            return Response.json(result(false, "The current password is incorrect."));
        }
        String password = str(p, "newPassword");
        if (password.length() < 6) {
            return Response.json(result(false, "The password must be at least 6 characters long."));
        }
        if (password.equals(str(p, "oldPassword"))) {
            return Response.json(result(false, "The new password must differ from the current one."));
        }
        user.addProperty("password", password);
        user.addProperty("mustChangePassword", false);
        return Response.json(result(true, "Your password has been changed."));
    }

    private Response logout(Request r, JsonObject p) {
        JsonObject user = user(r);
        synchronized (devices) {
            devices.removeIf(d -> !str(p, "deviceId").isEmpty() && str(d, "deviceId").equals(str(p, "deviceId")));
        }
        if (user != null) {
            tokens.values().removeIf(t -> t.user == user);
            refreshTokens.values().removeIf(u -> u == user);
        }
        return Response.json(result(true, null));
    }

    private Response updateRole(Request r, int orgId, JsonObject p) {
        JsonObject user = user(r);
        if (user == null) {
            return unauthorized();
        }
        int roleId = intOr(p, "id", 0);
        JsonObject role = findRole(orgId, roleId);
        if (role == null || bool(role, "disabled")) {
            return Response.json(result(false, "This role is not available."));
        }
        JsonObject c = connection(user, orgId);
        if (c != null && bool(c, "forbidChangeRole") && c.get("roleId").getAsInt() != roleId) {
            return Response.json(result(false, "Your role cannot be changed."));
        }
        connect(user, orgId, roleId);
        return Response.json(result(true, null));
    }

    // ---------------------------------------------------------------- subscriptions

    /** One device's subscription to one org. */
    private static final class Sub {
        boolean subscribed;
        final Set<Integer> categories = new LinkedHashSet<>();
        int badgeCount;
    }

    private Sub sub(int orgId, String deviceId, boolean create) {
        Map<String, Sub> byDevice = subscriptions.computeIfAbsent(orgId, k -> new ConcurrentHashMap<>());
        Sub sub = byDevice.get(deviceId);
        if (sub == null && create) {
            sub = new Sub();
            // Organization-wide categories start subscribed; contact categories start off.
            for (JsonElement c : array(orgs.get(orgId), "newsCategories")) {
                sub.categories.add(c.getAsJsonObject().get("id").getAsInt());
            }
            byDevice.put(deviceId, sub);
        }
        return sub;
    }

    private Response subscribe(int orgId, JsonObject p) {
        if (!orgs.containsKey(orgId)) {
            return Response.json(404, result(false, "Unknown organization " + orgId));
        }
        String deviceId = str(p, "deviceId");
        if (deviceId.isEmpty()) {
            return Response.json(result(false, "deviceId is required."));
        }
        String old = str(p, "oldDeviceId");
        if (!old.isEmpty() && !old.equals(deviceId)) {
            replacedDeviceIds.add(old);
            for (Map<String, Sub> byDevice : subscriptions.values()) {
                Sub moved = byDevice.remove(old);
                if (moved != null) {
                    byDevice.put(deviceId, moved);
                }
            }
        }
        lastDeviceByOrg.put(orgId, deviceId);
        boolean subscribe = bool(p, "subscribe");
        Integer categoryId = intOrNull(str(p, "categoryId"));
        Sub sub = sub(orgId, deviceId, true);
        if (categoryId == null) {
            sub.subscribed = subscribe;
            return Response.json(result(true, null));
        }
        if (!categoryIds(orgId).contains(categoryId)) {
            return Response.json(result(false, "Unknown category " + categoryId));
        }
        if (subscribe) {
            sub.categories.add(categoryId);
        } else {
            sub.categories.remove(categoryId);
        }
        return Response.json(result(true, null));
    }

    private Set<Integer> categoryIds(int orgId) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonElement c : array(orgs.get(orgId), "newsCategories")) {
            ids.add(c.getAsJsonObject().get("id").getAsInt());
        }
        for (JsonElement contact : array(orgs.get(orgId), "contactCategories")) {
            for (JsonElement c : contact.getAsJsonObject().getAsJsonArray("categories")) {
                ids.add(c.getAsJsonObject().get("id").getAsInt());
            }
        }
        return ids;
    }

    /** Whether the device is subscribed to the org; it becomes the org's last asking device. */
    private boolean askSubscribed(int orgId, String deviceId) {
        if (deviceId == null) {
            return false;
        }
        lastDeviceByOrg.put(orgId, deviceId);
        Sub sub = sub(orgId, deviceId, false);
        return sub != null && sub.subscribed;
    }

    private Response subscriptionStatus(int orgId, String deviceId) {
        JsonObject o = new JsonObject();
        o.addProperty("subscribed", askSubscribed(orgId, deviceId));
        o.addProperty("needsNewDeviceId", deviceId != null && replacedDeviceIds.contains(deviceId));
        return Response.json(o);
    }

    private Response badgeReset(int orgId, JsonObject p) {
        Sub sub = sub(orgId, str(p, "deviceId"), false);
        if (sub == null) {
            return Response.json(result(false, "This device is not subscribed."));
        }
        sub.badgeCount = 0;
        return Response.json(result(true, null));
    }

    private Response isSubscribed(int orgId, String deviceId) {
        JsonObject o = new JsonObject();
        o.addProperty("result", askSubscribed(orgId, deviceId));
        return Response.json(o);
    }

    /** The route names no device, so the categories' state is that of the device that last asked about or changed its subscription to the org. */
    private Response myAlerts(int orgId) {
        if (!orgs.containsKey(orgId)) {
            return notFound("Unknown organization " + orgId);
        }
        String device = lastDeviceByOrg.get(orgId);
        Sub sub = device == null ? null : sub(orgId, device, false);
        JsonObject o = new JsonObject();
        o.add("organizationCategories", categories(array(orgs.get(orgId), "newsCategories"), sub));
        JsonArray contacts = new JsonArray();
        for (JsonElement c : array(orgs.get(orgId), "contactCategories")) {
            JsonObject contact = c.getAsJsonObject().deepCopy();
            contact.add("categories", categories(c.getAsJsonObject().getAsJsonArray("categories"), sub));
            contacts.add(contact);
        }
        o.add("contactCategories", contacts);
        return Response.json(o);
    }

    private static JsonArray categories(JsonArray source, Sub sub) {
        JsonArray out = new JsonArray();
        for (JsonElement c : source) {
            JsonObject category = c.getAsJsonObject().deepCopy();
            category.addProperty("subscribed", sub != null && sub.subscribed && sub.categories.contains(category.get("id").getAsInt()));
            category.addProperty("disabled", bool(category, "disabled"));
            out.add(category);
        }
        return out;
    }

    private Response organizationSubscriptions(String deviceId) {
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, Map<String, Sub>> e : subscriptions.entrySet()) {
            Sub sub = deviceId == null ? null : e.getValue().get(deviceId);
            if (sub != null && sub.subscribed) {
                JsonObject o = new JsonObject();
                o.addProperty("organizationId", e.getKey());
                o.addProperty("badgeCount", sub.badgeCount);
                out.add(o);
            }
        }
        return Response.json(out);
    }

    // ---------------------------------------------------------------- student ID, hall passes

    private JsonObject card(int orgId, String deviceId) {
        return deviceId == null ? null : studentLinks.get(orgId + "/" + deviceId);
    }

    private Response studentIdCard(int orgId, String deviceId) {
        JsonObject card = card(orgId, deviceId);
        return Response.json(card == null ? JsonNull.INSTANCE : card);
    }

    private Response associateStudentId(int orgId, JsonObject p) {
        if (str(p, "deviceId").isEmpty()) {
            return Response.json(result(false, "deviceId is required."));
        }
        for (JsonElement c : array(orgs.get(orgId), "studentIdCards")) {
            JsonObject card = c.getAsJsonObject();
            if (str(card, "studentId").equals(str(p, "studentId").trim()) && str(card, "lastName").equalsIgnoreCase(str(p, "lastName").trim())) {
                studentLinks.put(orgId + "/" + str(p, "deviceId"), card);
                return Response.json(result(true, null));
            }
        }
        return Response.json(result(false, "No student matches this student ID and last name."));
    }

    private Response disassociateStudentId(int orgId, String deviceId) {
        if (deviceId == null || studentLinks.remove(orgId + "/" + deviceId) == null) {
            return Response.json(result(false, "No student ID is linked to this device."));
        }
        return Response.json(result(true, null));
    }

    /** One issued hall pass. */
    private static final class HallPass {
        int id;
        int orgId;
        String studentId;
        OffsetDateTime issuedAt;
        int minutes;
        String issuedToName;
        String issuedToImageUrl;
        String issuedByName;
        String reason;
        OffsetDateTime checkedInAt;
    }

    private JsonObject hallPassData(int orgId) {
        JsonObject org = orgs.get(orgId);
        return org != null && org.has("hallPass") ? org.getAsJsonObject("hallPass") : new JsonObject();
    }

    /** A pass stays active, counting down and then overdue, until it is checked in. */
    private boolean active(HallPass pass) {
        return pass.checkedInAt == null;
    }

    private HallPass activePass(int orgId, String studentId) {
        synchronized (hallPasses) {
            for (HallPass pass : hallPasses) {
                if (pass.orgId == orgId && pass.studentId.equals(studentId) && active(pass)) {
                    return pass;
                }
            }
        }
        return null;
    }

    private JsonElement json(HallPass pass) {
        if (pass == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject o = new JsonObject();
        o.addProperty("hallPassId", pass.id);
        o.addProperty("issuedAt", pass.issuedAt.format(ISO));
        o.addProperty("issuedAtStr", pass.issuedAt.format(DateTimeFormatter.ofPattern("h:mm a")));
        o.addProperty("expiration", pass.minutes);
        o.addProperty("systemTime", OffsetDateTime.now(zone).format(ISO));
        o.addProperty("issuedToName", pass.issuedToName);
        o.addProperty("issuedToImageUrl", pass.issuedToImageUrl);
        o.addProperty("issuedByName", pass.issuedByName);
        o.addProperty("reasonString", pass.reason);
        return o;
    }

    private int remaining(int orgId, String studentId) {
        LocalDate today = LocalDate.now(zone);
        int used = 0;
        synchronized (hallPasses) {
            for (HallPass pass : hallPasses) {
                used += pass.orgId == orgId && pass.studentId.equals(studentId) && pass.issuedAt.toLocalDate().equals(today) ? 1 : 0;
            }
        }
        return Math.max(0, intOr(hallPassData(orgId), "maxPerDay", 3) - used);
    }

    private Response remainingHallPasses(int orgId, String studentId) {
        JsonObject o = new JsonObject();
        o.addProperty("remainingHallPasses", studentId == null ? 0 : remaining(orgId, studentId));
        return Response.json(o);
    }

    private Response hallPassStatus(int orgId, String cardId) {
        JsonObject card = null;
        for (JsonElement c : array(orgs.get(orgId), "studentIdCards")) {
            if (String.valueOf(c.getAsJsonObject().get("id").getAsInt()).equals(cardId)) {
                card = c.getAsJsonObject();
            }
        }
        if (card == null) {
            return notFound("Unknown student ID card " + cardId);
        }
        JsonObject o = new JsonObject();
        o.add("activeHallPass", json(activePass(orgId, str(card, "studentId"))));
        JsonArray pending = new JsonArray();
        for (JsonElement h : array(hallPassData(orgId), "pending")) {
            if (str(h.getAsJsonObject(), "studentId").equals(str(card, "studentId"))) {
                pending.add(h);
            }
        }
        o.add("pendingHallPasses", pending);
        return Response.json(o);
    }

    private Response activeHallPass(int orgId, String deviceId) {
        JsonObject card = card(orgId, deviceId);
        return Response.json(card == null ? JsonNull.INSTANCE : json(activePass(orgId, str(card, "studentId"))));
    }

    private JsonObject teacher(int orgId, int contactId) {
        for (JsonElement t : array(hallPassData(orgId), "teachers")) {
            if (t.getAsJsonObject().get("contactId").getAsInt() == contactId) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean pinOk(JsonObject teacher, String pin) {
        return !teacher.has("pin") || teacher.get("pin").getAsString().equals(pin);
    }

    private Response hallPassTeachers(int orgId) {
        JsonArray out = new JsonArray();
        for (JsonElement t : array(hallPassData(orgId), "teachers")) {
            JsonObject teacher = new JsonObject();
            teacher.addProperty("contactId", t.getAsJsonObject().get("contactId").getAsInt());
            teacher.addProperty("fullName", str(t.getAsJsonObject(), "fullName"));
            teacher.addProperty("hasPin", t.getAsJsonObject().has("pin"));
            out.add(teacher);
        }
        return Response.json(out);
    }

    private Response hallPassStudents(int orgId, JsonObject p) {
        JsonObject teacher = teacher(orgId, intOr(p, "contactId", 0));
        if (teacher == null) {
            return Response.json(result(false, "Unknown teacher."));
        }
        if (!pinOk(teacher, str(p, "pin"))) {
            return Response.json(result(false, "The PIN is incorrect."));
        }
        return Response.json(result(true, null, array(hallPassData(orgId), "students")));
    }

    private Response issueHallPass(int orgId, JsonObject p) {
        JsonObject hallPass = hallPassData(orgId);
        JsonObject teacher = teacher(orgId, intOr(p, "contactId", 0));
        if (teacher == null) {
            return Response.json(result(false, "Please choose a teacher."));
        }
        if (bool(settings(orgId, "hallPassSettings"), "issueRequiresPin") && (!teacher.has("pin") || !pinOk(teacher, str(p, "pin")))) {
            return Response.json(result(false, teacher.has("pin") ? "The PIN is incorrect." : "This teacher has no PIN."));
        }
        String studentId;
        String name;
        String image = null;
        Integer requested = intOrNull(str(p, "studentId"));
        JsonObject linked = card(orgId, str(p, "deviceId"));
        if (linked != null && requested != null && linked.get("id").getAsInt() == requested) {
            requested = null; // a linked device names its student by the card's id
        }
        if (requested != null) {
            JsonObject student = null;
            for (JsonElement s : array(hallPass, "students")) {
                if (s.getAsJsonObject().get("studentId").getAsInt() == requested) {
                    student = s.getAsJsonObject();
                }
            }
            if (student == null) {
                return Response.json(result(false, "Unknown student."));
            }
            studentId = String.valueOf(requested);
            name = str(student, "fullName");
        } else {
            if (linked == null) {
                return Response.json(result(false, "Please add your student ID first."));
            }
            studentId = str(linked, "studentId");
            name = str(linked, "firstName") + " " + str(linked, "lastName");
            image = str(linked, "imageUrl");
        }
        if (activePass(orgId, studentId) != null) {
            return Response.json(result(false, "This student already has an active hall pass."));
        }
        if (remaining(orgId, studentId) <= 0) {
            return Response.json(result(false, "No hall passes are left for today."));
        }
        String reason = null;
        Integer reasonId = intOrNull(str(p, "reasonId"));
        for (JsonElement option : array(hallPass, "reasons")) {
            if (reasonId != null && option.getAsJsonObject().get("reasonId").getAsInt() == reasonId) {
                reason = str(option.getAsJsonObject(), "reason");
            }
        }
        if (reason == null) {
            reason = str(p, "otherReason").trim();
        }
        if (reason.isEmpty()) {
            return Response.json(result(false, "Please choose a reason."));
        }
        HallPass pass = new HallPass();
        pass.id = hallPasses.size() + 1;
        pass.orgId = orgId;
        pass.studentId = studentId;
        pass.issuedAt = OffsetDateTime.now(zone);
        Integer expires = intOrNull(str(p, "expires"));
        pass.minutes = expires != null && expires > 0 ? expires : intOr(hallPass, "defaultMinutes", 5);
        pass.issuedToName = name;
        pass.issuedToImageUrl = image;
        pass.issuedByName = str(teacher, "fullName");
        pass.reason = reason;
        hallPasses.add(pass);
        return Response.json(result(true, null, json(pass)));
    }

    private Response checkInHallPass(int orgId, JsonObject p) {
        HallPass pass = null;
        synchronized (hallPasses) {
            for (HallPass h : hallPasses) {
                if (h.orgId == orgId && h.id == intOr(p, "hallPassId", 0)) {
                    pass = h;
                }
            }
        }
        if (pass == null || pass.checkedInAt != null) {
            return Response.json(result(false, "This hall pass is not active."));
        }
        Integer contactId = intOrNull(str(p, "teacherContactId"));
        if (contactId == null && bool(settings(orgId, "hallPassSettings"), "checkinRequiresPin")) {
            return Response.json(result(false, "A teacher's PIN is required to check in."));
        }
        if (contactId != null) {
            JsonObject teacher = teacher(orgId, contactId);
            if (teacher == null) {
                return Response.json(result(false, "Unknown teacher."));
            }
            if (!pinOk(teacher, str(p, "teacherPin"))) {
                return Response.json(result(false, "The PIN is incorrect."));
            }
        }
        pass.checkedInAt = OffsetDateTime.now(zone);
        return Response.json(result(true, null));
    }

    // ---------------------------------------------------------------- tip line, supply lists, sponsors

    private Response tipLineInfo(int orgId) {
        JsonObject org = orgs.get(orgId);
        if (org == null || !org.has("tipLine")) {
            return notFound("No tip line for organization " + orgId);
        }
        return Response.json(org.getAsJsonObject("tipLine"));
    }

    private Response sendTip(Request r, int orgId) {
        if (!orgs.containsKey(orgId) || !orgs.get(orgId).has("tipLine")) {
            return Response.json(404, result(false, "No tip line for organization " + orgId));
        }
        Map<String, byte[]> parts = multipart(r);
        JsonObject tip = new JsonObject();
        tip.addProperty("orgId", orgId);
        for (String name : new String[]{"body", "name", "email", "phone"}) {
            if (parts.containsKey(name)) {
                tip.addProperty(name, new String(parts.get(name), StandardCharsets.UTF_8));
            }
        }
        if (str(tip, "body").trim().isEmpty()) {
            return Response.json(result(false, "Please describe your tip."));
        }
        if (parts.containsKey("image")) {
            tip.addProperty("imageBytes", parts.get("image").length);
        }
        tips.add(tip);
        return Response.json(result(true, "Thank you, your tip has been sent."));
    }

    /** Parts of a multipart body: name → bytes. */
    private static Map<String, byte[]> multipart(Request r) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = r.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private JsonObject supplyList(int orgId, int listId) {
        for (JsonElement l : array(orgs.get(orgId), "supplyLists")) {
            if (l.getAsJsonObject().get("id").getAsInt() == listId) {
                return l.getAsJsonObject();
            }
        }
        return null;
    }

    private Response supplyLists(int orgId) {
        JsonArray out = new JsonArray();
        for (JsonElement l : array(orgs.get(orgId), "supplyLists")) {
            JsonObject list = new JsonObject();
            list.add("id", l.getAsJsonObject().get("id"));
            list.add("name", l.getAsJsonObject().get("name"));
            out.add(list);
        }
        return Response.json(out);
    }

    private Response supplyListPart(Request r, int orgId, int listId, String part) {
        JsonObject list = supplyList(orgId, listId);
        return list == null ? notFound("Unknown supply list " + listId) : Response.json(resolve(array(list, part.toLowerCase()), r, orgId));
    }

    private Response supplyListBuy(int orgId, int listId) {
        if (supplyList(orgId, listId) == null) {
            return notFound("Unknown supply list " + listId);
        }
        supplyListBuys.merge(orgId + "/" + listId, 1, Integer::sum);
        return Response.json(result(true, null));
    }

    private Response sponsorHit(int orgId, int nodeId) {
        JsonObject content = orgs.containsKey(orgId) ? orgs.get(orgId).getAsJsonObject("content") : null;
        for (JsonElement s : content == null ? new JsonArray() : array(content, "Sponsors")) {
            if (s.getAsJsonObject().get("nodeId").getAsInt() == nodeId) {
                sponsorHits.merge(orgId + "/" + nodeId, 1, Integer::sum);
                return Response.json(result(true, null));
            }
        }
        return notFound("Unknown sponsor " + nodeId);
    }

    // ---------------------------------------------------------------- districts, portal, pickers

    private JsonObject district(int siteId) {
        for (JsonElement d : data.getAsJsonArray("districts")) {
            if (d.getAsJsonObject().get("siteId").getAsInt() == siteId) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject portalApp(int id) {
        for (JsonElement a : data.getAsJsonArray("portalApps")) {
            if (a.getAsJsonObject().get("id").getAsInt() == id) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    private Response districtSetup(int siteId) {
        JsonObject district = district(siteId);
        if (district == null) {
            return notFound("Unknown district " + siteId);
        }
        JsonObject setup = district.getAsJsonObject("setup").deepCopy();
        setup.add("districtModel", portalApp(siteId));
        return Response.json(setup);
    }

    private Response districtTheme(int siteId) {
        JsonObject district = district(siteId);
        return district == null ? notFound("Unknown district " + siteId) : Response.json(district.getAsJsonObject("theme"));
    }

    private Response districtOrganization(int siteId) {
        JsonObject district = district(siteId);
        if (district == null) {
            return notFound("Unknown district " + siteId);
        }
        JsonObject o = new JsonObject();
        o.add("organizationId", district.get("organizationId"));
        return Response.json(o);
    }

    private Response districtOrganizations(int siteId) {
        JsonObject app = district(siteId) == null ? null : portalApp(siteId);
        if (app == null) {
            return notFound("Unknown district " + siteId);
        }
        JsonArray out = new JsonArray();
        for (JsonElement m : array(app, "organizations")) {
            JsonObject item = new JsonObject();
            item.add("id", m.getAsJsonObject().get("id"));
            item.add("name", m.getAsJsonObject().get("name"));
            item.add("iconUrl", m.getAsJsonObject().get("logoId"));
            out.add(item);
        }
        return Response.json(out);
    }

    private Response portal() {
        JsonObject o = new JsonObject();
        o.add("apps", data.getAsJsonArray("portalApps"));
        return Response.json(o);
    }

    private Response portalCountries() {
        JsonArray out = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("countries")) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "Country");
            item.add("countryId", c.getAsJsonObject().get("id"));
            item.add("name", c.getAsJsonObject().get("name"));
            out.add(item);
        }
        return Response.json(out);
    }

    private Response portalStates(int countryId) {
        JsonArray out = new JsonArray();
        for (JsonElement s : legacyStatesOf(countryId)) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "State");
            item.addProperty("countryId", countryId);
            item.add("stateId", s.getAsJsonObject().get("id"));
            item.add("name", s.getAsJsonObject().get("name"));
            out.add(item);
        }
        return Response.json(out);
    }

    /** Schools (no districts) of the portal, by country and state names, filtered by name. */
    private Response portalOrganizations(Integer countryId, Integer stateId, String filter) {
        JsonArray out = new JsonArray();
        for (JsonObject app : portalSchools()) {
            Integer appCountry = idByName(data.getAsJsonArray("countries"), str(app, "country"));
            Integer appState = idByName(data.getAsJsonArray("states"), str(app, "state"));
            if ((countryId != null && !countryId.equals(appCountry)) || (stateId != null && !stateId.equals(appState))
                    || (filter != null && !str(app, "name").toLowerCase().contains(filter.toLowerCase()))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("type", "Organization");
            item.addProperty("countryId", appCountry);
            item.addProperty("stateId", appState);
            item.add("organizationId", app.get("id"));
            item.add("name", app.get("name"));
            item.add("imageUrl", app.get("logoId"));
            item.add("googlePlayUrl", app.get("androidLink"));
            item.addProperty("openInPortalApp", bool(app, "openInEdConnect"));
            out.add(item);
        }
        return Response.json(out);
    }

    /** The portal's schools: the apps that are no district, and the districts' member schools. */
    private List<JsonObject> portalSchools() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement a : data.getAsJsonArray("portalApps")) {
            if (bool(a.getAsJsonObject(), "isDistrict")) {
                array(a.getAsJsonObject(), "organizations").forEach(m -> out.add(m.getAsJsonObject()));
            } else {
                out.add(a.getAsJsonObject());
            }
        }
        return out;
    }

    private static Integer idByName(JsonArray list, String name) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "name").equalsIgnoreCase(name)) {
                return e.getAsJsonObject().get("id").getAsInt();
            }
        }
        return null;
    }

    private JsonArray legacyStatesOf(int countryId) {
        JsonArray out = new JsonArray();
        for (JsonElement s : data.getAsJsonArray("states")) {
            if (s.getAsJsonObject().get("countryId").getAsInt() == countryId) {
                out.add(s);
            }
        }
        return out;
    }

    private Response legacyStates(int countryId) {
        return Response.json(legacyStatesOf(countryId));
    }

    private Response legacyOrganizations(int stateId) {
        JsonArray out = new JsonArray();
        for (JsonObject app : portalSchools()) {
            Integer appState = idByName(data.getAsJsonArray("states"), str(app, "state"));
            if (appState != null && appState == stateId) {
                JsonObject item = new JsonObject();
                item.add("id", app.get("id"));
                item.add("name", app.get("name"));
                item.add("iconUrl", app.get("logoId"));
                out.add(item);
            }
        }
        return Response.json(out);
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject result(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject result(boolean success, String message, JsonElement value) {
        JsonObject o = result(success, message);
        o.add("result", value);
        return o;
    }

    private static Response notFound(String message) {
        return Response.json(404, result(false, message));
    }

    private static JsonObject body(Request r) {
        try {
            JsonElement e = JsonParser.parseString(r.bodyText());
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonArray array(JsonObject o, String name) {
        return o != null && o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() && o.get(name).getAsBoolean();
    }

    private static int intOr(JsonObject o, String name, int fallback) {
        Integer v = intOrNull(str(o, name));
        return v == null ? fallback : v;
    }

    private static Integer intOrNull(String s) {
        try {
            return s == null || s.isEmpty() ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String sha1(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    // ---------------------------------------------------------------- test hooks

    /** Test hook: every access token issued so far is expired (refresh tokens stay valid). */
    public void expireTokens() {
        tokens.values().forEach(t -> t.expiresAt = 0);
    }

    /** Test hook: the language (gTran, "en" when none) of the latest content request. */
    public String contentLanguage() {
        return contentLanguage;
    }

    /** Test hook: refresh tokens are refused from now on (the app must sign out on the next 401). */
    public void revokeRefreshTokens() {
        refreshTokens.clear();
    }

    /** Test hook: a user as the server holds it now (password, names, connections), or null. */
    public JsonObject user(String userName) {
        return findUser(userName);
    }

    /** Test hook: the device registrations (RegisterDevice bodies) kept. */
    public List<JsonObject> devices() {
        return new ArrayList<>(devices);
    }

    /** Test hook: whether a device is subscribed to an org, and to a category (null: the org itself). */
    public boolean subscribed(int orgId, String deviceId, Integer categoryId) {
        Sub sub = sub(orgId, deviceId, false);
        return sub != null && sub.subscribed && (categoryId == null || sub.categories.contains(categoryId));
    }

    /** Test hook: a news push raises the badge of every device subscribed to the org. */
    public void addBadge(int orgId, int count) {
        subscriptions.getOrDefault(orgId, Collections.emptyMap()).values().forEach(s -> {
            if (s.subscribed) {
                s.badgeCount += count;
            }
        });
    }

    /** Test hook: the badge count of a device at an org. */
    public int badgeCount(int orgId, String deviceId) {
        Sub sub = sub(orgId, deviceId, false);
        return sub == null ? 0 : sub.badgeCount;
    }

    /** Test hook: the student ID card linked to a device, or null. */
    public JsonObject linkedCard(int orgId, String deviceId) {
        return card(orgId, deviceId);
    }

    /** Test hook: the hall passes issued, as the app receives them, plus "checkedIn" and "studentId". */
    public List<JsonObject> hallPasses() {
        List<JsonObject> out = new ArrayList<>();
        synchronized (hallPasses) {
            for (HallPass pass : hallPasses) {
                JsonObject o = json(pass).getAsJsonObject();
                o.addProperty("checkedIn", pass.checkedInAt != null);
                o.addProperty("studentId", pass.studentId);
                out.add(o);
            }
        }
        return out;
    }

    /** Test hook: tips received (orgId, body, name, email, phone, imageBytes). */
    public List<JsonObject> tips() {
        return new ArrayList<>(tips);
    }

    /** Test hook: hits of one sponsor node. */
    public int sponsorHits(int orgId, int sponsorNodeId) {
        return sponsorHits.getOrDefault(orgId + "/" + sponsorNodeId, 0);
    }

    /** Test hook: buy clicks of one supply list. */
    public int supplyListBuys(int orgId, int supplyListId) {
        return supplyListBuys.getOrDefault(orgId + "/" + supplyListId, 0);
    }

    /** Test hook: form submissions (field values plus formId). */
    public List<Map<String, String>> formSubmissions() {
        return new ArrayList<>(formSubmissions);
    }

    /**
     * Test hook: changes one content type of an org (the new items replace the old), so the
     * revision hash changes and the app's next check gets the new content.
     */
    public synchronized void setContent(int orgId, String type, JsonElement items) {
        JsonObject org = orgs.get(orgId);
        if (!org.has("content")) {
            org.add("content", new JsonObject());
        }
        org.getAsJsonObject("content").add(type, items);
    }

    /** Test hook: lays values over an org's AppSettings (e.g. cancellationInfo), changing its hash. */
    public synchronized void changeAppSettings(int orgId, JsonObject values) {
        JsonObject org = orgs.get(orgId);
        if (!org.has("appSettings")) {
            org.add("appSettings", new JsonObject());
        }
        merge(org.getAsJsonObject("appSettings"), values);
    }

    /** Test hook: the data as loaded (organizations, users, files, ...), for reading expected values. */
    public JsonObject data() {
        return data;
    }
}
