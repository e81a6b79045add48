// Stand-in for afinal's net.tsz.afinal.FinalBitmap (an image loader, not served by any registry). Shows the
// loading image, fetches the URL through HttpHelper.resolve (so the `server` setting applies) and decodes it
// off the main thread, then shows the bitmap or the failure image.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import helper.HttpHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {
    // The last request for each view, so a recycled list row does not show an older, slower image.
    private static final Map<ImageView, Object> PENDING = new WeakHashMap<>();

    private int loadingImage, failImage;

    private FinalBitmap() {
    }

    /**
     * The context is ignored and nothing is cached, so each display() downloads again, unlike
     * afinal's FinalBitmap, which keeps bitmaps in memory and disk caches.
     */
    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public FinalBitmap configLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public FinalBitmap configLoadfailImage(int resId) {
        failImage = resId;
        return this;
    }

    public void display(final ImageView view, final String url) {
        if (view == null) return;
        if (loadingImage != 0) view.setImageResource(loadingImage);
        final Object request = new Object();
        synchronized (PENDING) { PENDING.put(view, request); }
        final int fail = failImage;
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final Bitmap bitmap = fetch(url);
            main.post(() -> {
                synchronized (PENDING) {
                    if (PENDING.get(view) != request) return;
                    PENDING.remove(view);
                }
                if (bitmap != null) view.setImageBitmap(bitmap);
                else if (fail != 0) view.setImageResource(fail);
            });
        });
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) HttpHelper.resolve(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
