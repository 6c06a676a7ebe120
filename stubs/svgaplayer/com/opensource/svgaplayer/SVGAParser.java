// Stand-in for SVGAPlayer's SVGAParser: reads the .svga bytes (asset, stream or URL) on a worker thread and
// hands back an entity on the main thread (onError when they can't be read).
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Turns any bytes that can be read, even empty or non-SVGA data, into an entity; SVGAPlayer
 * decodes the file and calls onError when it cannot.
 */
public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    private static final SVGAParser shared = new SVGAParser();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;

    public static SVGAParser shareParser() {
        return shared;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void decodeFromAssets(final String name, final ParseCompletion callback) {
        if (context == null) {
            main.post(callback::onError);
            return;
        }
        read(() -> context.getAssets().open(name), true, callback);
    }

    /**
     * cacheKey is ignored here, while SVGAParser uses it to cache the decoded animation.
     */
    public void decodeFromInputStream(final InputStream in, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        read(() -> in, closeInputStream, callback);
    }

    public void decodeFromURL(final URL url, ParseCompletion callback) {
        read(url::openStream, true, callback);
    }

    private void read(final Source source, final boolean close, final ParseCompletion callback) {
        new Thread(() -> {
            InputStream in = null;
            try {
                in = source.open();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                final SVGAVideoEntity entity = new SVGAVideoEntity(out.toByteArray());
                main.post(() -> callback.onComplete(entity));
            } catch (Exception e) {
                main.post(callback::onError);
            } finally {
                if (close && in != null) try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }, "svga-parse").start();
    }
}
