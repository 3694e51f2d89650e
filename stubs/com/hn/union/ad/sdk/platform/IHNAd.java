// Stand-in for the host ad SDK, the program that loads this adapter: the members that Feed overrides.
package com.hn.union.ad.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import org.json.JSONObject;

public interface IHNAd {
    void load(Activity activity, ViewGroup container, String adPosId, JSONObject params, IHNAdListener adListener);

    void show(Activity activity, ViewGroup container, String adPosId, JSONObject params, IHNAdListener adListener);

    boolean isReady();

    void setVisibility(boolean isVisibility);

    void entryAdScenario(String adScenario);

    void onDestroy(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration conf);

    void onStop(Activity activity);

    void onStart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onRestart(Activity activity);
}
