/*
 * Tracks init in two statics. initialized is set only on success. waiting is non-null exactly
 * while an MMAdSdk.init call has not answered. init either answers at once, queues the caller or
 * starts that single SDK call. finish then gives every queued caller the same outcome, in arrival
 * order.
 */
package com.hn.union.miad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Initialises the Xiaomi ad SDK once per process. Calls made while it runs get its result when it
 * comes; later calls succeed at once. After a failure the next call tries again.
 */
public class Entry {
    public static boolean trackEnabled = true;
    static boolean initialized;
    private static List<IAdInitListener> waiting;

    public interface IAdInitListener {
        void onSuccess();

        void onFailed(String errMsg);
    }

    public static void init(Activity activity, IAdInitListener listener) {
        if (initialized) {
            listener.onSuccess();
            return;
        }
        if (waiting != null) {
            waiting.add(listener);
            return;
        }
        // A non-null list is what marks an init as running, so this branch runs once per round.
        waiting = new ArrayList<>();
        waiting.add(listener);
        MMAdSdk.init(activity.getApplicationContext(), new MMAdSdk.InitListener() {
            @Override
            public void onSuccess() {
                initialized = true;
                finish(null);
            }

            @Override
            public void onFailed(MMAdError error) {
                // initialized stays false, so the next call to init starts a new SDK init.
                finish(error.errorMessage);
            }
        });
    }

    private static void finish(String errMsg) {
        // The list is detached before the loop. A listener that calls init again then succeeds at
        // once or starts a new round, and this list does not grow while it is iterated.
        List<IAdInitListener> listeners = waiting;
        waiting = null;
        for (IAdInitListener listener : listeners) {
            if (errMsg == null) {
                listener.onSuccess();
            } else {
                listener.onFailed(errMsg);
            }
        }
    }
}
