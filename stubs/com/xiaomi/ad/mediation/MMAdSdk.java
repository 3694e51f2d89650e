// Stand-in for the Xiaomi ad mediation SDK (an ad service, not rebuilt here): its init, and the one
// switch that tests use to make a step fail. Every answer comes on the main looper.
package com.xiaomi.ad.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MMAdSdk {
    public interface InitListener {
        void onSuccess();

        void onFailed(MMAdError error);
    }

    private static String nextFailure;

    public static void init(Context context, InitListener listener) {
        post(() -> {
            if (fails("init")) {
                listener.onFailed(new MMAdError(-1, "sdk init failed"));
            } else {
                listener.onSuccess();
            }
        });
    }

    /** Called by tests only: the next "init", "fill", "render", "error" or "video" step fails. */
    public static void failNext(String step) {
        nextFailure = step;
    }

    public static boolean fails(String step) {
        boolean fails = step.equals(nextFailure);
        if (fails) {
            nextFailure = null;
        }
        return fails;
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** A load for an empty tag id fails; any other serves one ad, or none after failNext("fill"). */
    public static <T> void serve(String tagId, T ad, LoadListener<T> listener) {
        post(() -> {
            if (tagId == null || tagId.isEmpty()) {
                listener.onError(new MMAdError(-2, "empty tag id"));
            } else {
                List<T> ads = new ArrayList<>();
                if (!fails("fill")) {
                    ads.add(ad);
                }
                listener.onLoaded(ads);
            }
        });
    }

    public interface LoadListener<T> {
        void onLoaded(List<T> ads);

        void onError(MMAdError error);
    }
}
