/*
 * The thread reads the whole stream and decodes it once. It then always posts exactly one
 * callback, so a listener can rely on being answered even when the load fails.
 */
package com.hn.union.miad;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL off the main thread and hands the Drawable, null when it does not
 * load, to the listener on the main thread.
 */
class ImageLoadTask extends Thread {
    interface IImageLoadRecivedListener {
        void onRecived(Drawable drawable);
    }

    private final String url;
    private final IImageLoadRecivedListener listener;

    ImageLoadTask(String url, IImageLoadRecivedListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        Drawable drawable = null;
        // A bad URL, a stream that cannot be opened or an I/O error is printed and leaves drawable
        // null. createFromStream can also give null for data it cannot decode.
        try (InputStream in = new URL(url).openStream()) {
            drawable = Drawable.createFromStream(in, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Drawable result = drawable;
        // The result is posted to the main looper so the listener can touch views; run itself is
        // on this worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRecived(result);
            }
        });
    }
}
