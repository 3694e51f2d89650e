/*
 * Places a bottom-anchored template ad banner into a host container and runs its load, show, hide
 * and teardown through the IHNAd lifecycle. load and show each wait for Entry.init, then build the
 * sized feedLayout with initFeedContent and call loadTemplate, which requests ads from
 * MMAdTemplate into templateAds and sets templateReady. showAd renders the first cached ad into
 * feedLayout and forwards its events to the listener on the UI thread. setVisibility uses the
 * shared visible and shown flags to either show the ad or tear it down with onDestroyAd. A
 * main-thread handler reveals the close button after a delay and resumes WebView timers, and an
 * aspectRatio of exactly 1 starts a repeating task that re-shows the ad.
 */
package com.hn.union.miad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hn.union.ad.sdk.Ut;
import com.hn.union.ad.sdk.platform.HNAdError;
import com.hn.union.ad.sdk.platform.IHNAd;
import com.hn.union.ad.sdk.platform.IHNAdListener;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Feed implements IHNAd {
    /**
     * Width-to-height ratio of the banner, so height is width divided by it; the default 1.25
     * turns a 1000px width into an 800px height, and exactly 1 enables the periodic icon refresh.
     */
    private float aspectRatio = 1.25f;
    /**
     * Created lazily by refreshIconTempl together with iconRefreshHandler; a null handler means no
     * refresh is scheduled, and onDestroy clears both.
     */
    private Runnable iconRefreshTask;
    private Handler iconRefreshHandler;
    /**
     * Seconds between icon refreshes, read from autoIconRefreshInterval by load and show; 0 or
     * less stops the refresh task at its next tick.
     */
    private int iconRefreshInterval;
    /**
     * Kept only so fixWebView has an instance to call resumeTimers on; created from activity on
     * the first fixWebView call.
     */
    private WebView webView;
    /**
     * When set, feedLayout gets a solid background so its bounds can be seen on screen.
     */
    private boolean debugMode;
    private int closeDelaySeconds;
    /**
     * Render target handed to the template config; the close button sits inside it, and
     * onDestroyAd detaches it from the container, so showAd re-attaches it.
     */
    public LinearLayout feedLayout;
    private RelativeLayout.LayoutParams closeParams;
    private TextView closeButton;
    /**
     * Offsets are percentages of the free space left beside the banner, not of the whole screen.
     */
    private float yOffsetPercent =0;
    private float xOffsetPercent =0;

    /**
     * Read by initControlParam; 0 selects the FeedOther native path in initOtherParam.
     */
    private int skinStyle;
    private Activity activity;
    MMAdConfig templateConfig;
    /**
     * Loaded template ads; showAd always renders index 0, and the list is cleared after a show, an
     * error or a failed render.
     */
    List<MMTemplateAd> templateAds = new ArrayList<>();
    MMAdTemplate template;
    IHNAdListener listener;
    public ViewGroup adContainer;
    private FeedOther feedOther;
    /**
     * visible is the requested state from setVisibility; shown guards against rendering the same
     * ad twice while visible.
     */
    public boolean visible;
    public boolean shown;
    /**
     * True only after a non-empty load; reset to false when a new request starts or a load or show
     * error arrives.
     */
    private boolean templateReady;
    private static String LOG_PREFIX = "xiaomi =================== ";

    /**
     * Reads layout options from params, sizes and positions feedLayout in the container, adds a
     * delayed close button and prepares templateConfig. Requires activity to be set first, which
     * load and show do before calling it. A value that is missing or does not parse keeps the
     * field's previous value, since each parse error is caught and only printed.
     */
    private void initFeedContent(ViewGroup container, JSONObject params) {
        Ut.logD(LOG_PREFIX + "initFeedContent..");
        String xOffsetPercentStr = params.optString("x_offset_percent");

        if(!Ut.isStringEmpty(xOffsetPercentStr)){
            try {
                xOffsetPercent = Float.parseFloat(xOffsetPercentStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String yOffsetPercentStr = params.optString("y_offset_percent");
        if(!Ut.isStringEmpty(yOffsetPercentStr)){
            try {
                yOffsetPercent = Float.parseFloat(yOffsetPercentStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String widthSizePercentStr = params.optString("width_size_percent");
        if(!Ut.isStringEmpty(widthSizePercentStr)){
            try {
                mWidthSizePercent = Float.parseFloat(widthSizePercentStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String aspectRatioStr = params.optString("aspect_ratio");
        if(!Ut.isStringEmpty(aspectRatioStr)){
            try {
                aspectRatio = Float.parseFloat(aspectRatioStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        String adPositionStr = params.optString("adPosition");
        if(!Ut.isStringEmpty(adPositionStr)){
            try {
                adPosition = Integer.parseInt(adPositionStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Seconds before the close button appears; 0 when absent.
        closeDelaySeconds = params.optInt("closeBtnDelayDisplayTime", 0);
        Ut.logI(LOG_PREFIX + " closeBtnDelayDisplayTime:"+closeDelaySeconds);


        float widthFraction = mWidthSizePercent/100.0f;

        float yOffsetFraction = yOffsetPercent/100.0f;
        float xOffsetFraction = xOffsetPercent/100.0f;

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        Ut.logI(LOG_PREFIX + " view widthPixels:"+displayMetrics.widthPixels+"mWidthSizePercent:"+ mWidthSizePercent);
        Ut.logI(LOG_PREFIX + " view mYOffsetPercent:"+this.yOffsetPercent +" xOffsetPercent:"+this.xOffsetPercent);

        // Example: a 1080px-wide screen with width_size_percent 50 gives a 540px width, and
        // aspectRatio 1.25 then gives 432px height.
        int containerWidth = (int) (displayMetrics.widthPixels* widthFraction);
        int containerHeight = (int) (containerWidth/ aspectRatio);

        // Exact float comparison, so only an aspect_ratio of precisely 1 starts the icon refresh;
        // refreshIconTempl itself ignores repeat calls while a task exists.
        if(1 == aspectRatio){//小米图标
            refreshIconTempl();
        }

        feedLayout = new LinearLayout(activity);
        if(debugMode) {feedLayout.setBackgroundColor(Color.parseColor("#ff523652") );}

        RelativeLayout.LayoutParams feedParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);


        // These are RelativeLayout rules, so they only take effect when the container is a
        // RelativeLayout; the banner is bottom-aligned and centered unless adPosition pins it to a
        // side.
        feedParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);//放在底部
        feedParams.addRule(RelativeLayout.CENTER_HORIZONTAL);//居中


        // adPosition 1 pins left, 2 pins right; any other value, including the default 0, keeps it
        // centered.
        if(1 == adPosition){//在左边
            feedParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }else if(2 == adPosition){
            feedParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        // Example: a 1920px-tall screen, a 432px banner and y_offset_percent 10 gives (1920 - 432)
        // * 0.1 = 148px above the bottom edge.
        int bottom = (int) ((displayMetrics.heightPixels - containerHeight) * yOffsetFraction);
        Ut.logI(LOG_PREFIX + " bottomMargin:"+ bottom);

        // Example: a 1080px screen, a 540px banner and x_offset_percent 50 gives (1080 - 540) *
        // 0.5 = 270px; a full-width banner always gets 0.
        int left = (int) ((displayMetrics.widthPixels - containerWidth) * xOffsetFraction);
        Ut.logI(LOG_PREFIX + " startMargin:"+ left);
        feedParams.bottomMargin = bottom;
        feedParams.leftMargin = left;
        TextView tv = new TextView(activity);
        tv.setBackgroundColor(Color.DKGRAY);

        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setText("×");
        float textSize = tv.getTextSize();
        textSize*=1.3f;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(25);
        background.setColor(Color.DKGRAY);
        tv.setBackground(background);
        int btnSize = Ut.dip2px(activity, 25);
        closeParams = new RelativeLayout.LayoutParams(btnSize,btnSize);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Closing removes the whole ad from the container and reports a dismissal, but adds no
        // close tracking event.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDestroyAd(adContainer);
                if(listener!=null){
                    listener.onAdDismissed();
                }
            }
        });
        feedLayout.addView(tv, closeParams);
        // Hidden until uiHandler receives TAG_INIT_CLOSE_BTN closeDelaySeconds * 1000 ms later;
        // with a delay of 0 it appears on the next main-loop pass.
        tv.setVisibility(View.INVISIBLE);
        closeButton=tv;
        uiHandler.sendEmptyMessageDelayed(TAG_INIT_CLOSE_BTN, closeDelaySeconds*1000);
        // Carries the pixel size and feedLayout as render target; it must exist before
        // loadTemplate, which passes it to template.load.
        templateConfig = new MMAdConfig();
        templateConfig.imageHeight=containerHeight;
        templateConfig.imageWidth=containerWidth;
        templateConfig.setTemplateContainer(feedLayout);
        container.addView(feedLayout, feedParams);
        Ut.logD(LOG_PREFIX + "addView..");

    }


    /**
     * Stops only the icon refresh task; the ad views stay in the container.
     */
    @Override
    public void onDestroy(Activity activity) {
        if (iconRefreshHandler != null) {
            iconRefreshHandler.removeCallbacks(iconRefreshTask);
        }
        iconRefreshHandler = null;
        iconRefreshTask = null;
    }



    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Resumes WebView timers and schedules one more pass two seconds later.
        fixWebView(true);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration conf) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onRestart(Activity activity) {

    }
    /**
     * Posted to the main looper so SDK callbacks on any thread can call it; removes every child of
     * the container, including feedLayout, and resets the visibility flags and feedOther. A null
     * container does nothing.
     */
    public void onDestroyAd(ViewGroup container){
        if(null != container){

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        container.removeAllViews();


                        visible=false;
                        shown=false;
                        feedOther=null;
                        fixWebView(true);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }


    }
    String adPosId;

    private JSONObject jsonParams;

    /**
     * Stores the call's arguments, forces the container to fill its parent, and after Entry.init
     * succeeds builds the layout and requests an ad without showing it. Init failure is reported
     * to adListener.
     */
    @Override
    public void load(final Activity activity, final ViewGroup container, String adPosId, final JSONObject params, final IHNAdListener adListener) {
        Ut.logI(LOG_PREFIX + "load...");
        this.adContainer = container;
        this.activity = activity;
        this.listener = adListener;
        this.jsonParams=params;
        this.adPosId = adPosId;

        // Assumes the container already has layout params; it is stretched to fill its parent so
        // the percentage-based margins measure against the full area.
        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
        layoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        adContainer.setLayoutParams(layoutParams);
        //是否开启动态更新
        iconRefreshInterval=params.optInt("autoIconRefreshInterval");

        debugMode = params.optBoolean("hbFeedDebug");

        Entry.init(this.activity, new Entry.IAdInitListener() {
            @Override
            public void onSuccess() {
                if (adContainer !=null){
                    initFeedContent(adContainer, params);
                    loadTemplate(false);
                }
            }

            @Override
            public void onFailed(String errMsg) {
                if(adListener!=null){adListener.onAdFailed(new HNAdError(errMsg));}

            }
        });
    }

    /**
     * With a non-empty cache and templateReady, it shows or returns at once; otherwise it creates
     * a fresh MMAdTemplate, calls onCreate before load, and requests with templateConfig. isShow
     * makes the result render as soon as it arrives.
     */
    public void loadTemplate(final boolean isShow){//以模板的广告类型请求广告,填充数据
        Ut.logD(LOG_PREFIX + "loadTemplate..");
        if (templateReady && templateAds.size() > 0) {
            Ut.logI(LOG_PREFIX + " isReady");
            if (isShow)
                showAd();
            return;
        }

        Ut.logI(LOG_PREFIX + " template load");
        lastAdId = adPosId;
        template = new MMAdTemplate(activity, adPosId);
        template.onCreate();
        // Cleared before the request so isReady reports false while the load is in flight.
        templateReady = false;
        //设置模板广告回调监听器
        template.load(templateConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) { //模板广告加载完成回调
                if (Entry.trackEnabled)
                    Ut.vOnReady(adPosId);

                // An empty or null result reports failure and leaves templateReady false, so the
                // next call requests again.
                if (list==null||list.size()<=0) {
                    if(null!=listener )listener.onAdFailed(new HNAdError("无广告填充."));
                    return;
                }
                templateAds = list;
                Ut.logI(LOG_PREFIX + " template success");
                templateReady = true;
                // onAdReady is posted to the UI thread, while showAd below runs directly on the
                // callback's thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onAdReady();
                    }
                });
                if (isShow ) {
                    if(templateAds.size()>0)showAd();
                }
            }

            @Override
            public void onTemplateAdLoadError(MMAdError error) {
                if (Entry.trackEnabled)
                    Ut.vOnFail(adPosId);
                // A load error removes everything from the container before the failure is
                // reported.
                onDestroyAd(adContainer);
                Ut.logI(LOG_PREFIX + " template fail 模板广告错误:" + error.errorCode + "  --  " + error.errorMessage);
                templateReady = false;
                if (listener != null)
                    listener.onAdFailed(new HNAdError("模板广告错误:" + error.errorCode + "  --  " + error.errorMessage));
            }
        });

        Ut.logI(LOG_PREFIX + " template load e");

    }
    @Override
    public void entryAdScenario(String adScenario){

    }

    /**
     * templateReady is not cleared when a shown ad empties templateAds, so this can return true
     * with nothing cached; showAd then falls through to loadTemplate(true).
     */
    @Override
    public boolean isReady() {
        Ut.logI(LOG_PREFIX + "isReady..." + templateReady);
        return templateReady;
    }

    /**
     * Same setup as load, but the request is made with isShow true so the ad renders once loaded.
     */
    @Override
    public void show(final Activity activity, final ViewGroup container, String adPosId, final JSONObject params, final IHNAdListener adListener) {
        Ut.logD(LOG_PREFIX + "show..");
        this.adContainer = container;
        this.activity = activity;
        this.listener = adListener;
        this.jsonParams=params;
        this.adPosId = adPosId;
        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
        layoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        adContainer.setLayoutParams(layoutParams);
        //是否开启动态更新
        iconRefreshInterval=params.optInt("autoIconRefreshInterval");

        debugMode = params.optBoolean("hbFeedDebug");

        Entry.init(this.activity, new Entry.IAdInitListener() {
            @Override
            public void onSuccess() {
                if (adContainer!=null){
                    // A load on this instance already built feedLayout, and its cached ad renders there.
                    if (feedLayout == null) initFeedContent(adContainer, params);
                    loadTemplate(true);
                }

            }

            @Override
            public void onFailed(String errMsg) {
                if(adListener!=null){adListener.onAdFailed(new HNAdError(errMsg));}

            }
        });


    }

    /**
     * Must run after load or show, because initOtherParam uses the activity, container and params
     * they store.
     */
    public void initControlParam(JSONObject params) {
        skinStyle = params.optInt("feedSkinStyle", 0);
        initOtherParam();
        Ut.logI(LOG_PREFIX + " feed params =================== " + params.toString());

    }

    /**
     * For skin style 0, builds a FeedOther bound to this feed and relays its events to listener,
     * adding tracking calls. Failures and dismissals also tear down the container first.
     */
    public void initOtherParam(){
        if(0 ==skinStyle){
            feedOther = new FeedOther();
            feedOther.feed = this;
            feedOther.initNative(activity, adContainer,jsonParams, new IHNAdListener() {
                @Override
                public void onAdFailed(HNAdError error) {
                    if(Entry.trackEnabled)
                        Ut.vOnFail(adPosId);
                    onDestroyAd(adContainer);

                    if(listener!=null) listener.onAdFailed(error);
                }

                @Override
                public void onAdShow() {
                    if(Entry.trackEnabled)
                        Ut.vOnShow(adPosId);
                    if(listener!=null) listener.onAdShow();
                    // isOpenFeedIcon picks which ad type the CTR data counts against; false marks
                    // a show, and onAdClick passes true for a click.
                    GlobalControlMgr.setDataForCTR(jsonParams.optBoolean("isOpenFeedIcon")?
                                    GlobalControlMgr.AdTypeCTR.FeedIcon:
                                    GlobalControlMgr.AdTypeCTR.Feed
                            ,false);
                }

                @Override
                public void onAdReward() {
                    if(listener!=null) listener.onAdReward();
                }

                @Override
                public void onAdDismissed() {
                    if(Entry.trackEnabled) Ut.vOnClose(adPosId);
                    onDestroyAd(adContainer);
                    if(listener!=null) listener.onAdDismissed();
                }

                @Override
                public void onAdClick() {
                    if(Entry.trackEnabled)
                        Ut.vOnClick(adPosId);
                    if(listener!=null) listener.onAdClick();
                    GlobalControlMgr.setDataForCTR(jsonParams.optBoolean("isOpenFeedIcon")?
                            GlobalControlMgr.AdTypeCTR.FeedIcon:
                            GlobalControlMgr.AdTypeCTR.Feed
                            ,true);
                }

                @Override
                public void onAdReady() {
                    if(listener!=null) listener.onAdReady();
                }

            });
        }
    }

    /**
     * visible is written on the caller's thread, and the posted task reads it when it runs, so
     * quick successive calls act on the last value. Showing is skipped while shown is true, and
     * hiding tears the ad down.
     */
    @Override
    public void setVisibility(final boolean isVisibility) {
        Ut.logI(LOG_PREFIX + " setVisibility " + isVisibility);
        visible = isVisibility;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adContainer != null) {
                    if (visible) {
                        if (shown) {
                            Ut.logI(LOG_PREFIX + "已经展示了，不要多次调用展示。");
                            return;
                        }

                        Ut.logI(LOG_PREFIX + "广告显示。");

                        shown = true;
                        adContainer.setVisibility(View.VISIBLE);

                        showAd();
                    } else {
                        Ut.logI(LOG_PREFIX + "广告隐藏。");

                        shown = false;
                        adContainer.setVisibility(View.GONE);
                        onDestroyAd(adContainer);
                    }
                }
            }
        });

    }

    private List<MMFeedAd> feedAds = new ArrayList<>();
    private String lastAdId = "";
    /**
     * Pops the oldest cached feed ad; with none cached, it clears both visibility flags, starts a
     * background template load and returns null.
     */
    public MMFeedAd getFeedAd() {
        MMFeedAd ad=null;
        if(feedAds.size()>0){
            ad = feedAds.remove(0);
        }else{
            shown =visible=false;
            loadTemplate(false);
        }

        return ad;
    }


    public boolean flagPending=false;

    private int adPosition;
    /**
     * Main-thread handler for the two delayed messages: revealing the close button and a follow-up
     * WebView timer resume.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TAG_INIT_CLOSE_BTN:
                    if (closeButton != null){
                        closeButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case TAG_FIX_WEBVIEW:
                    // Passing false stops the chain, so each TAG_FIX_WEBVIEW message triggers
                    // exactly one extra pass.
                    fixWebView(false);
                    break;
            }
        }
    };


    /**
     * Renders the first cached template ad into feedLayout and relays its events to listener on
     * the UI thread. With no ad cached, it requests one with isShow true, so rendering follows the
     * load. Every interaction callback resumes WebView timers first.
     */
    public void showAd() {
        Ut.logI(LOG_PREFIX + "showAd");
        if(Entry.trackEnabled)
            Ut.vShow(activity,
                    "miad",
                    "1.8.8.1",
                    GlobalControlMgr.AdTypeCTR.Feed.name(), adPosId);

        if(1 == aspectRatio){//小米图标
            refreshIconTempl();
        }
        // onDestroyAd removed feedLayout from the container; the ad renders into it, so put it back.
        if (feedLayout != null && feedLayout.getParent() == null) {
            adContainer.addView(feedLayout);
        }
        if (null != templateAds && templateAds.size() > 0 ){
            MMTemplateAd templateAd = templateAds.get(0);
            if(null != templateAd){
                templateAd.showAd(new MMTemplateAd.TemplateAdInteractionListener() {
                    @Override
                    public void onAdDismissed() {
                        Ut.logI(LOG_PREFIX + "onAdDismissed");
                        fixWebView(true);
                        if(Entry.trackEnabled)
                            Ut.vOnClose(adPosId);
                        onDestroyAd(adContainer);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(listener!=null) listener.onAdDismissed();
                            }
                        });
                    }

                    @Override
                    public void onAdClicked() {
                        Ut.logI(LOG_PREFIX + "onAdClick");
                        fixWebView(true);

                        if(Entry.trackEnabled)
                            Ut.vOnClick(adPosId);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(listener!=null) listener.onAdClick();
                            }
                        });
                    }

                    @Override
                    public void onAdShow() {
                        Ut.logI(LOG_PREFIX + "onAdShow");
                        fixWebView(true);

                        if(Entry.trackEnabled)
                            Ut.vOnShow(adPosId);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(listener!=null) listener.onAdShow();
                            }
                        });
                        // Clearing after a show means the next showAd, such as an icon refresh,
                        // loads a fresh ad.
                        templateAds.clear();
                    }

                    @Override
                    public void onError(MMAdError error) {
                        if(Entry.trackEnabled)
                            Ut.vOnFail(adPosId);
                        fixWebView(true);

                        onDestroyAd(adContainer);
                        Ut.logI(LOG_PREFIX + " template fail2 模板广告错误:" + error.errorCode + "  --  " + error.errorMessage);
                        templateReady = false;
                        if (listener != null)
                            listener.onAdFailed(new HNAdError("模板广告错误:" + error.errorCode + "  --  " + error.errorMessage));
                        templateAds.clear();
                    }

                    @Override
                    public void onAdRenderFailed() {
                        Ut.logI(LOG_PREFIX + "onAdRenderFailed");
                        fixWebView(true);

                        if(Entry.trackEnabled)
                            Ut.vOnFail(adPosId);
                        onDestroyAd(adContainer);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(listener!=null) listener.onAdFailed(new HNAdError("渲染失败"));
                            }
                        });
                        templateAds.clear();
                    }

                    @Override
                    public void onAdLoaded() {
                        Ut.logD(LOG_PREFIX + "templateAd onAdLoaded.....");
                    }
                });
            }else {
                loadTemplate(true);
            }
        }else{
            loadTemplate(true);
        }
    }

    /**
     * Message codes handled by uiHandler.
     */
    private static final int TAG_INIT_CLOSE_BTN = 1023;
    private static final int TAG_FIX_WEBVIEW = 1022;

    /**
     * Banner width as a percentage of screen width; the default 100 fills the screen.
     */
    private float mWidthSizePercent= 100.0f;
    /**
     * Schedules at most one repeating task on the main looper, guarded by the null handler check.
     * A tick re-shows the ad only if visible was true on this tick and the previous one. Example
     * with interval 30: after becoming visible, the first tick only records the state and the ad
     * refreshes 30 seconds later.
     */
    public void refreshIconTempl() {
        if(iconRefreshInterval>0 && null == iconRefreshHandler){
            iconRefreshHandler= new Handler(Looper.getMainLooper());
            iconRefreshTask = new Runnable() {
                private boolean wasVisible;

                @Override
                public void run() {
                    if(iconRefreshInterval >0){

                        if(visible && wasVisible){
                            Ut.logI(LOG_PREFIX + "ICON ================================== refresh");
                            showAd();
                        }
                        wasVisible =visible;
                        iconRefreshHandler.postDelayed(this,iconRefreshInterval*1000);
                    }else{//清理缓存数据
                        if (iconRefreshHandler !=null) {
                            iconRefreshHandler.removeCallbacks(this);
                        }
                        iconRefreshHandler =null;
                        iconRefreshTask =null;
                    }
                }
            };
            iconRefreshHandler.postDelayed(iconRefreshTask,iconRefreshInterval*1000);

        }
    }

    /**
     * Creates one WebView lazily and calls resumeTimers, which in Android resumes timers for every
     * WebView in the process. checkOther schedules one more pass after 2000 ms.
     */
    private void fixWebView(boolean checkOther) {
        if (webView == null) {
            if (activity != null) {
                webView=new WebView(activity);
            }
        }
        if (webView != null) {
            webView.resumeTimers();
            Ut.logD(LOG_PREFIX + "fix ok.");
        } else {
            Ut.logD(LOG_PREFIX + " check fix.");
        }
        if (checkOther) {
            uiHandler.sendEmptyMessageDelayed(TAG_FIX_WEBVIEW, 2000);
        }
    }
}
