// Stand-in for android-pdf-viewer's PDFView (a PDF renderer): it reads the page count from the
// PDF and reports it, or an error for data that is no PDF; it draws a plain background.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends View {

    /**
     * Unlike a real PDF parser, pages are found by text search: "/Type /Page" matches, while the
     * lookahead skips "/Type /Pages", the root of the page tree.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern STREAM = Pattern.compile("stream\\r?\\n(.*?)endstream", Pattern.DOTALL);

    private int pageCount;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Counts the page objects, also inside compressed object streams.
     */
    static int countPages(byte[] bytes) throws IOException {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("File is not a PDF");
        }
        int count = count(text);
        Matcher stream = STREAM.matcher(text);
        // Object streams are inflated only when the plain text held no page object; otherwise the
        // plain count is returned as it is.
        boolean compressed = count == 0;
        while (compressed && stream.find()) {
            Inflater inflater = new Inflater();
            inflater.setInput(stream.group(1).getBytes(StandardCharsets.ISO_8859_1));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            try {
                while ((length = inflater.inflate(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } catch (DataFormatException e) {
                // Not a Flate stream: it holds no page objects to count.
            }
            inflater.end();
            count += count(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
        }
        if (count == 0) {
            throw new IOException("PDF has no pages");
        }
        return count;
    }

    private static int count(String text) {
        int count = 0;
        Matcher matcher = PAGE.matcher(text);
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * The viewing options change nothing on a view that draws no pages. load reports on the main
     * thread's next turn, as the real view does after decoding.
     */
    public class Configurator {

        private final byte[] bytes;
        private OnErrorListener onErrorListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public void load() {
            int pages = 0;
            IOException error = null;
            try {
                // The count runs on the calling thread before load returns, so getPageCount
                // already answers ahead of the posted callback; the real view decodes in the
                // background.
                pages = countPages(bytes);
            } catch (IOException e) {
                error = e;
            }
            pageCount = pages;
            final int loadedPages = pages;
            final IOException loadError = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (loadError != null) {
                        if (onErrorListener != null) {
                            onErrorListener.onError(loadError);
                        }
                    } else if (onLoadCompleteListener != null) {
                        onLoadCompleteListener.loadComplete(loadedPages);
                    }
                }
            });
        }
    }
}
