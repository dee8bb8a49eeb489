/*
 * Bridges script calls to an ad SDK: each jsmethod_ entry reads options from its UZModuleContext,
 * builds an AdSlot, creates a fresh TTAdNative and loads one kind of ad, then reports each
 * lifecycle event through sendMessage as JSON. Screen size read in the constructor supplies the
 * default ad sizes. Per-ad boolean flags block overlapping shows and are cleared by error, close
 * and render-fail callbacks. Splash, banner, native and draw ads sit in RelativeLayout containers
 * inserted into the window or a named frame, while interstitial and both video kinds are shown by
 * the SDK, and the videos can be preloaded by their load methods. jsmethod_initSdk starts the SDK
 * with the app id and reports its version.
 */
package com.tools.partnerads;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves one web view, so every field below is shared by all script calls made
 * through it and by the SDK callbacks those calls register; callbacks read the fields when they
 * fire, not when they were registered.
 */
public class PartnerAds extends UZModule{

    private static final String TAG = "PartnerAds";
    private WindowManager mWindowManager;
    /**
     * Both are reassigned by the init success callback and again by every load or show method, so
     * the pair always reflects the most recent call rather than one set up once.
     */
    private TTAdManager mTTAdManager;
    private TTAdNative mTTAdNative;
    /**
     * Filled once in the constructor and never refreshed, so width and height keep the pixel size
     * seen at creation even if the device later rotates.
     */
    private DisplayMetrics dm;
    private float density;
    /**
     * Pixel sizes used as defaults: full width and height for the interstitial, video and draw
     * slots, full width for banner and native ads, and width / 6 for the banner height.
     */
    private int width,height;

    /**
     * The loaded interstitial is kept in a field because its render-success callback calls
     * showInteractionExpressAd on it after the load callback has returned.
     */
    private TTNativeExpressAd interstitialAD;
    private RelativeLayout interstitialADContainer;
    /**
     * True from the moment a load is requested until an error, render failure or dismiss; while
     * true, a new show request only answers onShowing.
     */
    private boolean interstitialADShowing = false;

    private TTFullScreenVideoAd fullScreenVideoAD;
    /**
     * Holds the context of the latest load or show call; every full-screen video event is sent to
     * this field as it stands when the event fires, so a later call redirects the events of an ad
     * loaded earlier.
     */
    private UZModuleContext fullScreenVideoADContext;
    /**
     * Set only when a preload through jsmethod_loadFullScreenVideoAD has cached its video, and
     * cleared on that ad's close or on a load error; it decides whether a show plays the cached ad
     * or loads a new one.
     */
    private boolean fullScreenVideoADIsLoad = false;
    /**
     * Set only by the load-and-show branch of jsmethod_showFullScreenVideoAD and cleared on its
     * error or close.
     */
    private boolean fullScreenVideoADShowing = false;

    private TTRewardVideoAd rewardVideoAD;
    /**
     * Same routing rule as the full-screen context: reward events go to whichever context was
     * stored last.
     */
    private UZModuleContext rewardVideoADContext;
    /**
     * Set only when jsmethod_loadRewardVideoAD has cached a video; cleared on that ad's close,
     * video error or load error.
     */
    private boolean rewardVideoADIsLoad = false;
    private boolean rewardVideoADShowing = false;

    /**
     * Replaced on each banner show and set to null on close, which the render callback checks
     * before adding a view.
     */
    private RelativeLayout bannerADContainer;
    private boolean bannerADShowing = false;

    /**
     * Stays null until the first native load returns an ad, which is why the close method checks
     * it before destroying.
     */
    private TTNativeExpressAd nativeExpressAD;
    private RelativeLayout nativeExpressADContainer;
    private boolean nativeExpressADShowing = false;

    /**
     * Stays null until the first draw load returns an ad; both the toggle branch of the show
     * method and the close method check it before destroying.
     */
    private TTNativeExpressAd drawExpressAD;
    private RelativeLayout drawExpressADContainer;
    private boolean drawExpressADShowing = false;

    /**
     * A new container is created on each splash show and kept in this field so the SDK callbacks
     * can empty it when the splash ends.
     */
    private RelativeLayout splashADContainer;
    private boolean splashADShowing = false;


    /**
     * getMetrics fills dm from the activity's default display; the size it reports may leave out
     * system bars, which is why the splash layout adds bar heights back.
     */
    public PartnerAds(UZWebView webView) {
        super(webView);
        this.mWindowManager = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        this.dm = new DisplayMetrics();
        activity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.density = dm.density;
        this.width = dm.widthPixels;
        this.height = dm.heightPixels;
    }

    /**
     * Every event the module reports goes through one of these two overloads; a failed put is only
     * printed, so the message is still sent with whatever keys were set. Callers pass isEnd true
     * for final events such as errors and closes and false for intermediate ones such as onLoad or
     * onShow, so several events can arrive on one context.
     */
    public void sendMessage(UZModuleContext moduleContext, boolean status,
            int code, String msg, String type, boolean isEnd) {
        JSONObject json = new JSONObject();
        try {
            json.put("status",status);
            json.put("code", code);
            json.put("msg", msg);
            json.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        moduleContext.success(json, isEnd);
    }

    /**
     * Same as the overload above but adds a result object; in this module result always carries
     * the ad's request_id or, for init, the SDK version.
     */
    public void sendMessage(UZModuleContext moduleContext, boolean status,
            int code, String msg, String type, JSONObject result, boolean isEnd) {
        JSONObject json = new JSONObject();
        try {
            json.put("status",status);
            json.put("code", code);
            json.put("msg", msg);
            json.put("type", type);
            json.put("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        moduleContext.success(json, isEnd);
    }

    /**
     * Starts the SDK and answers once, with either the SDK version or the failure code and
     * message; the app id falls back to the partnerAds feature's android_appId value when the
     * script passes none or an empty one.
     */
    public void jsmethod_initSdk(final UZModuleContext moduleContext) {
        String appId = moduleContext.optString("appId", "");
        if (TextUtils.isEmpty(appId)) {
            appId = this.getFeatureValue("partnerAds", "android_appId");
        }
        String appName = moduleContext.optString("appName", "");
        boolean debug = moduleContext.optBoolean("debug", false);
        // The configuration uses a texture view, allows notifications, limits direct downloads to
        // Wi-Fi, runs in one process and initialises asynchronously, so the result arrives through
        // the callback rather than on return.
        TTAdSdk.init(
                context(),
                new TTAdConfig.Builder()
                        .appId(appId)
                        .useTextureView(true)
                        .appName(appName)
                        .allowShowNotify(true)
                        .debug(debug)
                        .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI)
                        .supportMultiProcess(false)
                        .needClearTaskReset()
                        .asyncInit(true)
                        .build(),
                new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        // Manager and TTAdNative are stored here, but each show method fetches
                        // them again, so this pair is not relied on by later calls.
                        mTTAdManager = TTAdSdk.getAdManager();
                        mTTAdNative = mTTAdManager.createAdNative(context());
                        String version = mTTAdManager.getSDKVersion();
                        JSONObject result = new JSONObject();
                        try {
                            result.put("version",version);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The version is returned under result.version with type onInit and isEnd
                        // true, closing this call's callback.
                        sendMessage(moduleContext, true, 0, "onInitSdk", "onInit", result, true);
                    }
                    @Override
                    public void fail(int code, String message) {
                        sendMessage(moduleContext, false, code, message, "onInit", true);
                    }
                });
    }

    /**
     * Shows a full-screen splash with an optional logo strip below it; a second call while one is
     * showing only answers onShowing.
     */
    public void jsmethod_showSplashAD(final UZModuleContext moduleContext) {
        if (splashADShowing) {
            sendMessage(moduleContext, true, 0,  "splashADShowing", "onShowing", true);
            return;
        }
        // optString with no default is passed straight to the slot; a missing posId is left for
        // the SDK to reject through onError.
        String posId = moduleContext.optString("posId");
        String logo = moduleContext.optString("logo");

        splashADContainer = new RelativeLayout(context());
        int containerWidth = this.width;
        int containerHeight = this.height;

        // Both bar heights stay 0 when the system resource is absent, so the container then just
        // uses the measured screen height.
        int statusBarHeight = 0;
        int bottomBarHeight = 0;
        int statusBarHeightId = context().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(statusBarHeightId>0) {
            statusBarHeight = context().getResources().getDimensionPixelSize(statusBarHeightId);
        }
        int bottomBarHeightId = context().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // 判断是否有虚拟按键栏存在
        if(bottomBarHeightId>0) {
            bottomBarHeight = context().getResources().getDimensionPixelSize(bottomBarHeightId);
        }
        // The container covers the whole physical screen, bars included: for example a measured
        // height of 2160 with a 72-pixel status bar and a 126-pixel navigation bar gives 2358.
        containerHeight = containerHeight + statusBarHeight + bottomBarHeight;

        // the logo takes the bottom fifth of the screen
        int logoHeight = (int) (containerHeight * 0.2);

        ImageView logoImgView = new ImageView(context());
        RelativeLayout.LayoutParams logoImglayoutParams = new RelativeLayout.LayoutParams(containerWidth, logoHeight);
        // Without a logo path the ad area keeps the full height and the logo view is never added;
        // the height is reduced only once the logo stream has been obtained, so an IOException at
        // that point leaves the ad full height.
        if (!TextUtils.isEmpty(logo)) {
            InputStream stream = null;
            try {
                // makeRealPath turns the script-side path into a real one before UZUtility opens
                // it.
                stream = UZUtility.guessInputStream(makeRealPath(logo));
                containerHeight -= logoHeight;
                logoImglayoutParams.leftMargin=0;
                logoImglayoutParams.topMargin=containerHeight;
                logoImgView.setLayoutParams(logoImglayoutParams);
                logoImgView.setBackgroundColor(Color.WHITE);
                logoImgView.setImageBitmap(BitmapFactory.decodeStream(stream));
                stream.close();
                // CENTER_INSIDE keeps the whole logo visible within the strip, scaling it down if
                // needed, against the white background set above.
                logoImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The ad area is sized to the possibly reduced height; it is built here, outside the
        // callback, so the listener can add the splash view into it later.
        RelativeLayout adContainer = new RelativeLayout(context());
        RelativeLayout.LayoutParams adContainerLayoutParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        // The outer container wraps its children and is inserted into the window before the load
        // starts, so it already exists when any callback adds views to it or empties it.
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        insertViewToCurWindow(splashADContainer, containerLayoutParams);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setImageAcceptedSize(containerWidth, containerHeight)
                .build();
        // The flag is raised before the request so that a second call arriving during the load is
        // turned away.
        splashADShowing = true;
        mTTAdManager = TTAdSdk.getAdManager();
        mTTAdNative = mTTAdManager.createAdNative(context());
        // A fresh manager and TTAdNative are taken for this request; the 5000 passed after the
        // listener goes to the SDK with it, and onTimeout reports the case where the load gives
        // up.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // Error, timeout and null ad all clear the flag and empty the container; the
                // container itself stays attached to the window, only its children are removed.
                // The system UI was not changed yet on these paths, so nothing is restored.
                splashADShowing = false;
                splashADContainer.removeAllViews();
                sendMessage(moduleContext, false, code, message, "onError", true);
            }
            @Override
            public void onTimeout() {
                splashADShowing = false;
                splashADContainer.removeAllViews();
                sendMessage(moduleContext, false, 0, "广告超时", "onError", true);
            }
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null) {
                    splashADShowing = false;
                    splashADContainer.removeAllViews();
                    sendMessage(moduleContext, false, 0, "无广告资源", "onError", true);
                    return;
                }
                // The splash view goes into the ad area, and the ad area is added with its own
                // layout params, so its height is the one reduced by the logo strip.
                View view = ad.getSplashView();
                adContainer.addView(view);
                splashADContainer.addView(adContainer, adContainerLayoutParams);
                // The request id is read from the ad's media extra map and returned under
                // result.request_id on every later event, so the script can match events to this
                // ad.
                String requestId = (String) ad.getMediaExtraInfo().get("request_id");
                JSONObject result = new JSONObject();
                try {
                    result.put("request_id", requestId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Click, skip and time-over all end the splash the same way: clear the flag, empty
                // the container, restore visible system UI, then send a final onClosed. Click and
                // skip first send their own non-final event, so the script receives two messages.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                sendMessage(moduleContext, true, 0, "onAdClicked", "onClicked", result, false);

                                splashADShowing = false;
                                splashADContainer.removeAllViews();
                                activity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                sendMessage(moduleContext, true, 0, "onAdClicked", "onClosed", result, true);
                            }
                            @Override
                            public void onAdShow(View view, int type) {
                                sendMessage(moduleContext, true, 0, "onAdShow", "onShow", result, false);
                            }
                            @Override
                            public void onAdSkip() {
                                sendMessage(moduleContext, true, 0, "onAdSkip", "onSkipped", result, false);
                                splashADShowing = false;
                                splashADContainer.removeAllViews();
                                activity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                sendMessage(moduleContext, true, 0, "onAdSkip", "onClosed", result, true);
                            }
                            @Override
                            public void onAdTimeOver() {
                                splashADShowing = false;
                                splashADContainer.removeAllViews();
                                activity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                sendMessage(moduleContext, true, 0, "onAdTimeOver", "onClosed", result, true);
                            }
                        }
                );
                // The window goes full screen only after an ad has loaded: immersive sticky with
                // hidden navigation from Lollipop on, the plain full-screen flag from Jelly Bean
                // to KitKat, and no change below Jelly Bean. The close paths above undo this with
                // SYSTEM_UI_FLAG_VISIBLE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        activity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    } else {
                        activity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                }
                // The logo is added after the ad area and placed by its top margin, so it fills
                // the strip below the ad rather than covering it.
                if (!TextUtils.isEmpty(logo)) {
                    splashADContainer.addView(logoImgView, logoImglayoutParams);
                }
                // onLoad is not final, so the click, skip or time-over messages can still follow
                // on the same context.
                sendMessage(moduleContext, true, 0, "onSplashAdLoad", "onLoad", result, false);
            }
        }, 5000);
    }

    /**
     * Shows one banner at the given rectangle; unlike the other show methods, a call while a
     * banner is showing removes the old one and builds a new one instead of answering onShowing.
     */
    public void jsmethod_showBannerAD(final UZModuleContext moduleContext) {
        if (bannerADShowing) {
            bannerADShowing = false;
            bannerADContainer.removeAllViews();
            bannerADContainer = null;
        }
        String posId = moduleContext.optString("posId");
        // refresh is in seconds and is multiplied by 1000 for setSlideIntervalTime, so the default
        // 30 becomes 30000.
        int refresh = moduleContext.optInt("refresh", 30);
        String frameName = moduleContext.optString("frameName", "");
        Boolean fixed = moduleContext.optBoolean("fixed", false);
        Boolean scroll = moduleContext.optBoolean("scroll", false);
        JSONObject jsonRect = moduleContext.optJSONObject("rect");

        // Without rect the banner is full width at the top left with height width / 6, for example
        // 1080 / 6 = 180; with rect all four values come from it and any missing key reads as 0.
        int containerWidth, containerHeight, x, y;
        containerWidth = this.width;
        containerHeight = this.width / 6;
        x = 0;
        y = 0;
        if (jsonRect != null) {
            x = jsonRect.optInt("x");
            y = jsonRect.optInt("y");
            containerWidth = jsonRect.optInt("w");
            containerHeight = jsonRect.optInt("h");
        }
        bannerADContainer = new RelativeLayout(context());
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        containerLayoutParams.leftMargin = x;
        containerLayoutParams.topMargin = y;
        bannerADContainer.setLayoutParams(containerLayoutParams);
        // A non-empty frameName inserts the container into that frame, where fixed and scroll
        // (both default false) are applied; otherwise it goes into the current window.
        if (!TextUtils.isEmpty(frameName)) {
            insertViewToCurWindow(bannerADContainer, containerLayoutParams, frameName, fixed, scroll);
        } else {
            insertViewToCurWindow(bannerADContainer, containerLayoutParams);
        }

        // The flag is raised before the load request; the container is already in place but stays
        // empty until render succeeds.
        bannerADShowing = true;
        // The express size follows the container, while the image size is the fixed 600 by 90
        // whatever rect was given.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(containerWidth, containerHeight)
                .setImageAcceptedSize(600, 90)
                .build();
        mTTAdManager = TTAdSdk.getAdManager();
        mTTAdNative = mTTAdManager.createAdNative(context());
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Each failure clears the flag and empties the container if a close has not
                // already nulled it; the empty container stays in the layout.
                bannerADShowing = false;
                if (bannerADContainer != null) {
                    bannerADContainer.removeAllViews();
                }
                sendMessage(moduleContext, false, code, message, "onError", true);
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    bannerADShowing = false;
                    if (bannerADContainer != null) {
                        bannerADContainer.removeAllViews();
                    }
                    sendMessage(moduleContext, false, 0, "无广告资源", "onError", true);
                    return;
                }
                // Only the first ad is used, matching the count of 1 requested in the slot.
                TTNativeExpressAd ad = ads.get(0);
                String requestId = (String) ad.getMediaExtraInfo().get("request_id");
                JSONObject result = new JSONObject();
                try {
                    result.put("request_id", requestId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Applied before render so the SDK rotates the banner at this interval.
                ad.setSlideIntervalTime(refresh * 1000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        sendMessage(moduleContext, true, 0, "onAdClicked", "onClicked", result, false);
                    }
                    @Override
                    public void onAdShow(View view, int type) {
                        sendMessage(moduleContext, true, 0, "onAdShow", "onShow", result, false);
                    }
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        bannerADShowing = false;
                        if (bannerADContainer != null) {
                            bannerADContainer.removeAllViews();
                        }
                        sendMessage(moduleContext, false, code, msg, "onError", result, true);
                    }
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The rendered view is added only once rendering succeeds, so the
                        // container stays empty until then; closeBannerAD drops the container, so
                        // a banner closed before it renders stays closed.
                        if (bannerADContainer != null) {
                            bannerADContainer.addView(view);
                        }
                    }
                });
                // A dislike choice that is not enforced empties the banner and sends a final
                // onClosed; an enforced choice and a cancel send nothing. The flag and container
                // field are left as they are.
                ad.setDislikeCallback(activity(), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onSelected(int position, String msg, boolean enforce) {
                        if (!enforce) {
                            bannerADContainer.removeAllViews();
                            sendMessage(moduleContext, true, 0, "onSelected", "onClosed", result, true);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                // render starts the express rendering whose outcome arrives in onRenderSuccess or
                // onRenderFail; onLoad is sent as soon as rendering is requested.
                ad.render();
                sendMessage(moduleContext, true, 0, "onNativeExpressAdLoad", "onLoad", result, false);
            }
        });
    }

    /**
     * Removes the banner's views and drops the container so a render finishing later is not added;
     * nothing is sent on either context, and a call with no banner showing does nothing.
     */
    public void jsmethod_closeBannerAD(final UZModuleContext moduleContext) {
        if (bannerADShowing) {
            bannerADShowing = false;
            bannerADContainer.removeAllViews();
            bannerADContainer = null;
        }
    }

    /**
     * Loads an interstitial and lets the SDK show it over the activity once rendered; a second
     * call while one is active answers onShowing.
     */
    public void jsmethod_showInterstitialAD(final UZModuleContext moduleContext) {
        if (interstitialADShowing) {
            sendMessage(moduleContext, true, 0, "interstitialADShowing", "onShowing", true);
            return;
        }
        String posId = moduleContext.optString("posId");
        JSONObject jsonRect = moduleContext.optJSONObject("rect");
        // Without rect the requested size is the full screen; rect supplies only w and h, and its
        // x and y are not read here.
        int expressWidth = this.width;
        int expressHeight = this.height;
        if (jsonRect != null) {
            expressWidth = jsonRect.optInt("w");
            expressHeight = jsonRect.optInt("h");
        }
        // The centred container is inserted into the window, but the ad itself is displayed by
        // showInteractionExpressAd in onRenderSuccess; the failure and dismiss paths empty this
        // container.
        interstitialADContainer = new RelativeLayout(context());
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.addRule( RelativeLayout.CENTER_IN_PARENT);
        interstitialADContainer.setLayoutParams(containerLayoutParams);
        insertViewToCurWindow(interstitialADContainer, containerLayoutParams);
        // Raised before the request so overlapping calls are blocked until an error, render
        // failure or dismiss clears it.
        interstitialADShowing = true;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setImageAcceptedSize(expressWidth, expressHeight)
                .build();
        mTTAdManager = TTAdSdk.getAdManager();
        mTTAdNative = mTTAdManager.createAdNative(context());
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                interstitialADShowing = false;
                interstitialADContainer.removeAllViews();
                sendMessage(moduleContext, false, code, message, "onError", true);
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    interstitialADShowing = false;
                    interstitialADContainer.removeAllViews();
                    sendMessage(moduleContext, false, 0, "无广告资源", "onError", true);
                    return;
                }
                interstitialAD = ads.get(0);
                String requestId = (String) interstitialAD.getMediaExtraInfo().get("request_id");
                JSONObject result = new JSONObject();
                try {
                    result.put("request_id", requestId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The interaction listener is set before render so the render outcome reaches it;
                // onAdDismiss is the final success event for this context.
                interstitialAD.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        sendMessage(moduleContext, true, 0, "onAdClicked", "onClicked", result, false);
                    }
                    @Override
                    public void onAdShow(View view, int type) {
                        sendMessage(moduleContext, true, 0, "onAdShow", "onShow", result, false);
                    }
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        interstitialADShowing = false;
                        interstitialADContainer.removeAllViews();
                        sendMessage(moduleContext, false, code, msg, "onError", result, true);
                    }
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Showing waits for a successful render, and the stored field gives this
                        // callback access to the ad.
                        interstitialAD.showInteractionExpressAd(activity());
                    }
                    @Override
                    public void onAdDismiss() {
                        interstitialADShowing = false;
                        interstitialADContainer.removeAllViews();
                        sendMessage(moduleContext, true, 0, "onAdDismiss", "onClosed", result, true);
                    }
                });
                interstitialAD.render();
                // onLoad can arrive before the render outcome, since render only starts the work.
                sendMessage(moduleContext, true, 0, "onNativeExpressAdLoad", "onLoad", result, false);
            }
        });
    }

    /**
     * Preloads a portrait full-screen video for a later jsmethod_showFullScreenVideoAD; it has no
     * showing guard, and storing its context here also moves the events of any ad already loaded
     * to this caller.
     */
    public void jsmethod_loadFullScreenVideoAD(final UZModuleContext moduleContext) {
        fullScreenVideoADContext = moduleContext;
        String posId = moduleContext.optString("posId");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .setExpressViewAcceptedSize(width, height)
                .build();
        mTTAdManager = TTAdSdk.getAdManager();
        mTTAdNative = mTTAdManager.createAdNative(context());
        // onFullScreenVideoAdLoad only records the ad and reports onLoad; the ad counts as loaded,
        // and gets its interaction listener, only in the cached callback below.
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed preload clears the loaded flag, so a later show loads its own video
                // instead of playing an older cached one.
                fullScreenVideoADIsLoad = false;
                sendMessage(fullScreenVideoADContext, false, code, message, "onError", true);
            }
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                fullScreenVideoAD = ad;
                String requestId = (String) fullScreenVideoAD.getMediaExtraInfo().get("request_id");
                JSONObject result = new JSONObject();
                try {
                    result.put("request_id", requestId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendMessage(fullScreenVideoADContext, true, 0, "onFullScreenVideoAdLoad", "onLoad", result, false);
            }
            // The no-argument cached callback does nothing; all work is in the overload that
            // receives the ad.
            @Override
            public void onFullScreenVideoCached() {

            }
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                fullScreenVideoAD = ad;
                // The loaded flag is set only once the video is cached, so a show before then
                // loads one of its own.
                fullScreenVideoADIsLoad = true;
                String requestId = (String) fullScreenVideoAD.getMediaExtraInfo().get("request_id");
                JSONObject result = new JSONObject();
                try {
                    result.put("request_id", requestId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Events are sent to the context field as it stands when they fire, so the context
                // that receives onShow or onClosed is the one stored last, not necessarily this
                // load call's.
                fullScreenVideoAD.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        sendMessage(fullScreenVideoADContext, true, 0, "onAdShow", "onShow", result, false);
                    }
                    @Override
                    public void onAdVideoBarClick() {
                        sendMessage(fullScreenVideoADContext, true, 0, "onAdVideoBarClick", "onClicked", result, false);
                    }
                    @Override
                    public void onAdClose() {
                        // Closing clears both flags, so each cached video is shown once and the
                        // next show loads again unless another preload has finished.
                        fullScreenVideoADShowing = false;
                        fullScreenVideoADIsLoad = false;
                        sendMessage(fullScreenVideoADContext, true, 0, "onAdClose", "onClosed", result, true);
                    }
                    @Override
                    public void onVideoComplete() {
                        sendMessage(fullScreenVideoADContext, true, 0, "onVideoComplete", "onCompleted", result, false);

                    }
                    @Override
                    public void onSkippedVideo() {
                        sendMessage(fullScreenVideoADContext, true, 0, "onSkippedVideo", "onSkipped", result, false);
                    }
                });
                // onVideoCached tells the script the video is ready; the stream stays open for the
                // show and close events.
                sendMessage(fullScreenVideoADContext, true, 0, "onFullScreenVideoCached", "onVideoCached", result, false);
            }
        });
    }

    /**
     * Plays the preloaded video when one is cached, or else loads a video and plays it as soon as
     * it is cached; a call while a loaded-and-shown video is active answers onShowing.
     */
    public void jsmethod_showFullScreenVideoAD(final UZModuleContext moduleContext) {
        if (fullScreenVideoADShowing) {
            sendMessage(moduleContext, true, 0, "fullScreenVideoADShowing", "onShowing", true);
            return;
        }
        if (fullScreenVideoADIsLoad) {
            // This branch sends nothing itself: the ad's listener reports to the context stored by
            // the preload, so this call's own context receives no events.
            fullScreenVideoAD.showFullScreenVideoAd(activity(), TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        }else{
            // From here this call's context receives the events, both from the new load and from
            // any earlier ad still holding a listener.
            fullScreenVideoADContext = moduleContext;
            String posId = moduleContext.optString("posId");
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(posId)
                    .setSupportDeepLink(true)
                    .setOrientation(TTAdConstant.VERTICAL)
                    .setExpressViewAcceptedSize(width, height)
                    .build();
            // The showing flag is raised before the request; the loaded flag is never set in this
            // branch, so a following show loads again.
            fullScreenVideoADShowing = true;
            mTTAdManager = TTAdSdk.getAdManager();
            mTTAdNative = mTTAdManager.createAdNative(context());
            mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // A load error ends the request for this context and clears the showing flag
                    // so another show can start.
                    fullScreenVideoADShowing = false;
                    sendMessage(fullScreenVideoADContext, false, code, message, "onError", true);
                }
                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    fullScreenVideoAD = ad;
                    String requestId = (String) fullScreenVideoAD.getMediaExtraInfo().get("request_id");
                    JSONObject result = new JSONObject();
                    try {
                        result.put("request_id", requestId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendMessage(fullScreenVideoADContext, true, 0, "onFullScreenVideoAdLoad", "onLoad", result, false);
                }
                @Override
                public void onFullScreenVideoCached() {
                }
                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                    fullScreenVideoAD = ad;
                    String requestId = (String) fullScreenVideoAD.getMediaExtraInfo().get("request_id");
                    JSONObject result = new JSONObject();
                    try {
                        result.put("request_id", requestId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fullScreenVideoAD.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            sendMessage(fullScreenVideoADContext, true, 0, "onAdShow", "onShow", result, false);
                        }
                        @Override
                        public void onAdVideoBarClick() {
                            sendMessage(fullScreenVideoADContext, true, 0, "onAdVideoBarClick", "onClicked", result, false);
                        }
                        @Override
                        public void onAdClose() {
                            // Only the showing flag is cleared here, since this branch never
                            // raised the loaded flag.
                            fullScreenVideoADShowing = false;
                            sendMessage(fullScreenVideoADContext, true, 0, "onAdClose", "onClosed", result, true);
                        }
                        @Override
                        public void onVideoComplete() {
                            sendMessage(fullScreenVideoADContext, true, 0, "onVideoComplete", "onCompleted", result, false);
                        }
                        @Override
                        public void onSkippedVideo() {
                            sendMessage(fullScreenVideoADContext, true, 0, "onSkippedVideo", "onSkipped", result, false);
                        }
                    });
                    // onVideoCached is sent before the video starts, then the ad is shown at once
                    // with the same scene used for preloaded videos.
                    sendMessage(fullScreenVideoADContext, true, 0, "onFullScreenVideoCached", "onVideoCached", result, false);
                    fullScreenVideoAD.showFullScreenVideoAd(activity(), TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                }
            });
        }
    }

    /**
     * Preloads a reward video for a later jsmethod_showRewardVideoAD, passing the script's userId
     * and mediaExtra into the slot; like the full-screen preload it stores its context and has no
     * showing guard.
     */
    public void jsmethod_loadRewardVideoAD(final UZModuleContext moduleContext) {
        rewardVideoADContext = moduleContext;
        String posId = moduleContext.optString("posId");
        String userId = moduleContext.optString("userId");
        String mediaExtra = moduleContext.optString("mediaExtra");
        // The current configuration's orientation value is handed to setOrientation as is, so the
        // slot follows the device orientation at the moment of the call.
        int orientation = context().getResources().getConfiguration().orientation;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height)
                .setImageAcceptedSize(width,height)
                .setUserID(userId)
                .setOrientation(orientation)
                .setMediaExtra(mediaExtra)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        mTTAdManager = TTAdSdk.getAdManager();
        mTTAdNative = mTTAdManager.createAdNative(context());
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed preload clears the loaded flag so a later show falls back to loading
                // its own video.
                rewardVideoADIsLoad = false;
                sendMessage(rewardVideoADContext, false, code, message, "onError", true);
            }
            @Override
            public void onRewardVideoCached() {
            }
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                rewardVideoAD = ad;
                String requestId = (String) rewardVideoAD.getMediaExtraInfo().get("request_id");
                JSONObject result = new JSONObject();
                try {
                    result.put("request_id", requestId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendMessage(rewardVideoADContext, true, 0, "onRewardVideoAdLoad", "onLoad", result, false);
            }
            // Only this overload marks the ad as loaded and attaches the interaction listener; the
            // no-argument cached callback above does nothing.
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                rewardVideoAD = ad;
                rewardVideoADIsLoad = true;
                String requestId = (String) rewardVideoAD.getMediaExtraInfo().get("request_id");
                JSONObject result = new JSONObject();
                try {
                    result.put("request_id", requestId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rewardVideoAD.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        sendMessage(rewardVideoADContext, true, 0, "onAdShow", "onShow", result, false);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        sendMessage(rewardVideoADContext, true, 0, "onAdVideoBarClick", "onClicked", result, false);
                    }

                    // Close and video error both clear the showing and loaded flags and end the
                    // stream, so each cached reward video plays at most once.
                    @Override
                    public void onAdClose() {
                        rewardVideoADShowing = false;
                        rewardVideoADIsLoad = false;
                        sendMessage(rewardVideoADContext, true, 0, "onAdClose", "onClosed", result, true);
                    }

                    @Override
                    public void onVideoComplete() {
                        sendMessage(rewardVideoADContext, true, 0, "onVideoComplete", "onCompleted", result, false);
                    }

                    @Override
                    public void onVideoError() {
                        rewardVideoADShowing = false;
                        rewardVideoADIsLoad = false;
                        sendMessage(rewardVideoADContext, false, 0, "onVideoError", "onError", result, true);
                    }

                    // Only a verified reward produces an onReward message, and it carries just the
                    // request id; the amount, name, code and message are not forwarded.
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                        if (rewardVerify) {
                            sendMessage(rewardVideoADContext, true, 0, "onRewardVerify", "onReward", result, false);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        sendMessage(rewardVideoADContext, true, 0, "onSkippedVideo", "onSkipped", result, false);
                    }

                    // onRewardArrived is ignored, so rewards reach the script only through
                    // onRewardVerify.
                    @Override
                    public void onRewardArrived(boolean rewardVerify, int rewardAmount, Bundle extraBundle) {
                    }

                });
                sendMessage(rewardVideoADContext, true, 0, "onRewardVideoCached", "onVideoCached", result, false);
            }
        });
    }

    /**
     * Plays the cached reward video when a preload has finished, or else loads one and plays it
     * once cached; a call while a loaded-and-shown video is active answers onShowing.
     */
    public void jsmethod_showRewardVideoAD(final UZModuleContext moduleContext) {
        if (rewardVideoADShowing) {
            sendMessage(moduleContext, true, 0, "rewardVideoADShowing", "onShowing", true);
            return;
        }
        if (rewardVideoADIsLoad) {
            // The cached ad's listener still reports to the context stored by the preload, so this
            // call's own context gets no events on this branch.
            rewardVideoAD.showRewardVideoAd(activity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_partnerAds");
        } else {
            rewardVideoADContext = moduleContext;
            String posId = moduleContext.optString("posId");
            String userId = moduleContext.optString("userId");
            String mediaExtra = moduleContext.optString("mediaExtra");
            int orientation = context().getResources().getConfiguration().orientation;
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(posId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(width, height)
                    .setImageAcceptedSize(width,height)
                    .setUserID(userId)
                    .setOrientation(orientation)
                    .setMediaExtra(mediaExtra)
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .build();
            // Raised before the load request; the loaded flag stays false throughout this branch,
            // so each later show without a new preload loads again.
            rewardVideoADShowing = true;
            mTTAdManager = TTAdSdk.getAdManager();
            mTTAdNative = mTTAdManager.createAdNative(context());
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    rewardVideoADShowing = false;
                    sendMessage(rewardVideoADContext, false, code, message, "onError", true);
                }
                @Override
                public void onRewardVideoCached() {
                }
                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    rewardVideoAD = ad;
                    String requestId = (String) rewardVideoAD.getMediaExtraInfo().get("request_id");
                    JSONObject result = new JSONObject();
                    try {
                        result.put("request_id", requestId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendMessage(rewardVideoADContext, true, 0, "onRewardVideoAdLoad", "onLoad", result, false);
                }
                @Override
                public void onRewardVideoCached(TTRewardVideoAd ad) {
                    rewardVideoAD = ad;
                    String requestId = (String) rewardVideoAD.getMediaExtraInfo().get("request_id");
                    JSONObject result = new JSONObject();
                    try {
                        result.put("request_id", requestId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    rewardVideoAD.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            sendMessage(rewardVideoADContext, true, 0, "onAdShow", "onShow", result, false);
                        }
                        @Override
                        public void onAdVideoBarClick() {
                            sendMessage(rewardVideoADContext, true, 0, "onAdVideoBarClick", "onClicked", result, false);
                        }
                        @Override
                        public void onAdClose() {
                            // Close and video error clear only the showing flag here, because this
                            // branch never set the loaded flag.
                            rewardVideoADShowing = false;
                            sendMessage(rewardVideoADContext, true, 0, "onAdClose", "onClosed", result, true);
                        }
                        @Override
                        public void onVideoComplete() {
                            sendMessage(rewardVideoADContext, true, 0, "onVideoComplete", "onCompleted", result, false);
                        }
                        @Override
                        public void onVideoError() {
                            rewardVideoADShowing = false;
                            sendMessage(rewardVideoADContext, false, 0, "onVideoError", "onError", result, true);
                        }
                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                            if (rewardVerify) {
                                sendMessage(rewardVideoADContext, true, 0, "onRewardVerify", "onReward", result, false);
                            }
                        }
                        @Override
                        public void onSkippedVideo() {
                            sendMessage(rewardVideoADContext, true, 0, "onSkippedVideo", "onSkipped", result, false);
                        }
                        @Override
                        public void onRewardArrived(boolean rewardVerify, int rewardAmount, Bundle extraBundle) {
                        }
                    });
                    sendMessage(rewardVideoADContext, true, 0, "onRewardVideoCached", "onVideoCached", result, false);
                    // The video starts right after onVideoCached is sent, under the custom scene
                    // name used for preloaded rewards too.
                    rewardVideoAD.showRewardVideoAd(activity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_partnerAds");
                }
            });
        }
    }

    /**
     * Loads one native express ad and places it at the given rectangle only after it renders; a
     * call while one is showing answers onShowing.
     */
    public void jsmethod_showNativeExpressAD(final UZModuleContext moduleContext) {
        if (nativeExpressADShowing) {
            sendMessage(moduleContext, true, 0, "nativeExpressADShowing", "onShowing", true);
            return;
        }
        String posId = moduleContext.optString("posId");
        String frameName = moduleContext.optString("frameName", "");
        Boolean fixed = moduleContext.optBoolean("fixed", false);
        // scroll defaults to true here, unlike the banner's false, so the container follows the
        // page's scrolling unless the script says otherwise.
        Boolean scroll = moduleContext.optBoolean("scroll", true);
        JSONObject jsonRect = moduleContext.optJSONObject("rect");
        int containerWidth, containerHeight, x, y;
        // Without rect the ad is full width at the top left and its height is WRAP_CONTENT; with
        // rect every value comes from it and missing keys read as 0.
        containerWidth = this.width;
        containerHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
        x = 0;
        y = 0;
        if (jsonRect != null) {
            x = jsonRect.optInt("x");
            y = jsonRect.optInt("y");
            containerWidth = jsonRect.optInt("w");
            containerHeight = jsonRect.optInt("h");
        }
        // The container is not inserted yet; onRenderSuccess inserts it together with the rendered
        // view, so nothing appears in the page before rendering succeeds.
        nativeExpressADContainer = new RelativeLayout(context());
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(containerWidth,containerHeight);
        containerLayoutParams.leftMargin = x;
        containerLayoutParams.topMargin = y;
        nativeExpressADContainer.setLayoutParams(containerLayoutParams);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(containerWidth, containerHeight)
                .build();
        // Raised before the request and cleared by error, empty result, render failure or a
        // non-enforced dislike.
        nativeExpressADShowing = true;
        mTTAdManager = TTAdSdk.getAdManager();
        mTTAdNative = mTTAdManager.createAdNative(context());
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                nativeExpressADShowing = false;
                sendMessage(moduleContext, false, code, message, "onError", true);
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    nativeExpressADShowing = false;
                    sendMessage(moduleContext, false, 0, "无广告资源", "onError", true);
                    return;
                }
                nativeExpressAD = ads.get(0);
                String requestId = (String) nativeExpressAD.getMediaExtraInfo().get("request_id");
                JSONObject result = new JSONObject();
                try {
                    result.put("request_id", requestId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nativeExpressAD.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        sendMessage(moduleContext, true, 0, "onAdClicked", "onClicked", result, false);
                    }
                    @Override
                    public void onAdShow(View view, int type) {
                        sendMessage(moduleContext, true, 0, "onAdShow", "onShow", result, false);
                    }
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        nativeExpressADShowing = false;
                        sendMessage(moduleContext, false, code, msg, "onError", result, true);
                    }
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Removing old children first keeps the container holding only the newly
                        // rendered view; the five-argument insert is always used here, even when
                        // frameName is empty.
                        nativeExpressADContainer.removeAllViews();
                        nativeExpressADContainer.addView(view);
                        insertViewToCurWindow(nativeExpressADContainer, containerLayoutParams, frameName, fixed, scroll);
                    }
                });
                // Of the video events only completion is forwarded, as a non-final onCompleted.
                nativeExpressAD.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                    @Override
                    public void onVideoAdStartPlay() {

                    }
                    @Override
                    public void onVideoAdPaused() {

                    }
                    @Override
                    public void onVideoAdContinuePlay() {

                    }
                    @Override
                    public void onProgressUpdate(long current, long duration) {

                    }
                    @Override
                    public void onVideoLoad() {

                    }
                    @Override
                    public void onVideoError(int errorCode, int extraCode) {
                    }
                    @Override
                    public void onVideoAdComplete() {
                        sendMessage(moduleContext, true, 0, "onVideoAdComplete", "onCompleted", result, false);
                    }
                    @Override
                    public void onClickRetry() {

                    }
                });
                // A non-enforced dislike clears the flag, empties the container and sends a final
                // onClosed; enforced choices and cancels send nothing.
                nativeExpressAD.setDislikeCallback(activity(), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {

                    }
                    @Override
                    public void onSelected(int position, String msg, boolean enforce) {
                        if (!enforce) {
                            nativeExpressADShowing = false;
                            nativeExpressADContainer.removeAllViews();
                            sendMessage(moduleContext, true, 0, "onSelected", "onClosed", result, true);
                        }
                    }
                    @Override
                    public void onCancel() {

                    }
                });
                nativeExpressAD.render();
                nativeExpressAD.getExpressAdView();
                sendMessage(moduleContext, true, 0, "onNativeExpressAdLoad", "onLoad", result, false);
            }
        });
    }

    /**
     * Destroys the native ad and empties its container; no message is sent, and a call while
     * nothing is showing does nothing.
     */
    public void jsmethod_closeNativeExpressAD(final UZModuleContext moduleContext) {
        if (nativeExpressADShowing) {
            // The ad is still null while the first load is in flight.
            if (nativeExpressAD != null) {
                nativeExpressAD.destroy();
            }
            nativeExpressADShowing = false;
            nativeExpressADContainer.removeAllViews();
        }
    }

    /**
     * Acts as a toggle: a call while a draw ad is showing destroys it, empties the container and
     * returns without a message; otherwise it loads one draw ad and places it at x and y once
     * rendered.
     */
    public void jsmethod_showDrawExpressAD(final UZModuleContext moduleContext) {
        if (drawExpressADShowing) {
            if (drawExpressAD != null) {
                drawExpressAD.destroy();
            }
            drawExpressADShowing = false;
            drawExpressADContainer.removeAllViews();
            return;
        }
        String posId = moduleContext.optString("posId");
        String frameName = moduleContext.optString("frameName", "");
        Boolean fixed = moduleContext.optBoolean("fixed", false);
        Boolean scroll = moduleContext.optBoolean("scroll", true);
        JSONObject jsonRect = moduleContext.optJSONObject("rect");
        // Only x and y position the container; the slot always asks for the full screen size, and
        // the container wraps whatever view the SDK renders.
        int x, y;
        x = 0;
        y = 0;
        if (jsonRect != null) {
            x = jsonRect.optInt("x");
            y = jsonRect.optInt("y");
            jsonRect.optInt("w");
            jsonRect.optInt("h");
        }
        // As with the native ad, the container is inserted only in onRenderSuccess, using
        // frameName, fixed and scroll, where scroll defaults to true.
        drawExpressADContainer = new RelativeLayout(context());
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.leftMargin = x;
        containerLayoutParams.topMargin = y;
        drawExpressADContainer.setLayoutParams(containerLayoutParams);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height)
                .build();
        // Raised before the request so the next call takes the toggle branch above even while this
        // load is still in flight.
        drawExpressADShowing = true;
        mTTAdManager = TTAdSdk.getAdManager();
        mTTAdNative = mTTAdManager.createAdNative(context());
        mTTAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                drawExpressADShowing = false;
                sendMessage(moduleContext, false, code, message, "onError", true);
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    drawExpressADShowing = false;
                    sendMessage(moduleContext, false, 0, "无广告资源", "onError", true);
                    return;
                }
                drawExpressAD = ads.get(0);
                String requestId = (String) drawExpressAD.getMediaExtraInfo().get("request_id");
                JSONObject result = new JSONObject();
                try {
                    result.put("request_id", requestId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawExpressAD.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                    @Override
                    public void onVideoLoad() {

                    }
                    // A video error is final for this context and clears the flag, though the
                    // rendered view, if any, stays in its container.
                    @Override
                    public void onVideoError(int errorCode, int extraCode) {
                        drawExpressADShowing = false;
                        sendMessage(moduleContext, false, 0, "onVideoError", "onError", result, true);
                    }
                    @Override
                    public void onVideoAdStartPlay() {

                    }
                    @Override
                    public void onVideoAdPaused() {

                    }
                    @Override
                    public void onVideoAdContinuePlay() {

                    }
                    @Override
                    public void onProgressUpdate(long current, long duration) {

                    }
                    @Override
                    public void onVideoAdComplete() {
                        sendMessage(moduleContext, true, 0, "onVideoAdComplete", "onCompleted", result, false);
                    }

                    @Override
                    public void onClickRetry() {

                    }
                });
                // Set before render, alongside the video listener, so both apply to the rendered
                // view.
                drawExpressAD.setCanInterruptVideoPlay(true);
                drawExpressAD.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        sendMessage(moduleContext, true, 0, "onAdClicked", "onClicked", result, false);
                    }
                    @Override
                    public void onAdShow(View view, int type) {
                        sendMessage(moduleContext, true, 0, "onAdShow", "onShow", result, false);
                    }
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        drawExpressADShowing = false;
                        sendMessage(moduleContext, false, code, msg, "onError", result, true);
                    }
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The view is added without clearing the container first, and this
                        // container is new on each load because the toggle branch returns before
                        // building one.
                        drawExpressADContainer.addView(view);
                        insertViewToCurWindow(drawExpressADContainer, containerLayoutParams, frameName, fixed, scroll);
                    }
                });
                drawExpressAD.render();
                sendMessage(moduleContext, true, 0, "onNativeExpressAdLoad", "onLoad", result, false);
            }
        });
    }

    /**
     * Same teardown as the toggle branch of jsmethod_showDrawExpressAD: destroy the ad if one
     * loaded, clear the flag and empty the container, sending nothing.
     */
    public void jsmethod_closeDrawExpressAD(UZModuleContext moduleContext) {
        if (drawExpressADShowing) {
            if (drawExpressAD != null) {
                drawExpressAD.destroy();
            }
            drawExpressADShowing = false;
            drawExpressADContainer.removeAllViews();
        }
    }
}
