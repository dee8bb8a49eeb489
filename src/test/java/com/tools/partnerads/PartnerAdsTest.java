package com.tools.partnerads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PartnerAdsTest {

    /**
     * A fresh, empty folder per test serves as widget root, so config.xml or logo.png exist only
     * in the test that writes them.
     */
    @Rule
    public TemporaryFolder widget = new TemporaryFolder();

    private Activity activity;
    private UZWebView webView;
    private PartnerAds ads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new UZWebView(activity, widget.getRoot().getPath());
        activity.setContentView(webView);
        // Tests that assign ads anew get a module without preloaded ads or shown views, while the
        // web view and its children stay.
        ads = new PartnerAds(webView);
    }

    // calls jsmethod_<method> as the engine does and returns the answers, which keep arriving
    private List<JSONObject> call(String method, String params) throws Exception {
        List<JSONObject> answers = start(method, params);
        // Runs only tasks due now; answers posted with a delay arrive later into the same list,
        // which the caller still holds.
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    // the same, with the SDK's answers still to come
    private List<JSONObject> start(String method, String params) throws Exception {
        // No looper run here, so the SDK's answers are still queued and a test can act while a
        // load is in flight.
        List<JSONObject> answers = new ArrayList<>();
        // Needs a public jsmethod_<method> taking a UZModuleContext; an exception thrown inside it
        // comes back wrapped in InvocationTargetException.
        PartnerAds.class.getMethod("jsmethod_" + method, UZModuleContext.class)
                .invoke(ads, new UZModuleContext(new JSONObject(params), answers::add));
        return answers;
    }

    private static String types(List<JSONObject> answers) {
        List<String> types = new ArrayList<>();
        for (JSONObject answer : answers) {
            // An answer without a type adds an empty entry, so answers onLoad, one untyped and
            // onShow read "onLoad,,onShow".
            types.add(answer.optString("type"));
        }
        return String.join(",", types);
    }

    /**
     * Moves the main looper's clock by whole seconds, running every task that falls due meanwhile,
     * such as a video's end.
     */
    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Assumes each child the module adds is a RelativeLayout; past the last child getChildAt gives
     * null, and the caller's next use of it fails.
     */
    private RelativeLayout container(int index) {
        return (RelativeLayout) webView.getChildAt(index);
    }

    @Test
    public void initSdkAnswersOnceWithTheVersion() throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        UZModuleContext context = new UZModuleContext(new JSONObject("{\"appId\":\"5001\"}"), answers::add);
        ads.jsmethod_initSdk(context);
        shadowOf(Looper.getMainLooper()).idle();
        // A second success on the same context after the module's answer must not reach the list,
        // since exactly one answer is expected below.
        context.success(new JSONObject(), false);

        assertEquals(1, answers.size());
        assertTrue(answers.get(0).getBoolean("status"));
        assertEquals("onInit", answers.get(0).getString("type"));
        assertFalse(answers.get(0).getJSONObject("result").getString("version").isEmpty());
    }

    @Test
    public void initSdkTakesTheAppIdFromConfigAndFailsWithoutOne() throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        // Neither a parameter nor a config.xml gives an app id, so the start fails.
        UZModuleContext context = new UZModuleContext(new JSONObject(), answers::add);
        ads.jsmethod_initSdk(context);
        shadowOf(Looper.getMainLooper()).idle();
        context.success(new JSONObject(), false);
        assertEquals(1, answers.size());
        assertFalse(answers.get(0).getBoolean("status"));

        // With the app id under the partnerAds feature as android_appId, initSdk without
        // parameters succeeds.
        Files.writeString(new File(widget.getRoot(), "config.xml").toPath(), "<widget><feature name=\"partnerAds\">"
                + "<param name=\"android_appId\" value=\"5001\"/></feature></widget>");
        assertTrue(call("initSdk", "{}").get(0).getBoolean("status"));
    }

    @Test
    public void splashShowsAndSkipRestoresTheScreen() throws Exception {
        call("initSdk", "{\"appId\":\"5001\"}");
        widget.newFile("logo.png");
        List<JSONObject> answers = call("showSplashAD", "{\"posId\":\"1\",\"logo\":\"widget://logo.png\"}");
        View decor = activity.getWindow().getDecorView();
        assertEquals("onLoad,onShow", types(answers));
        String requestId = answers.get(0).getJSONObject("result").getString("request_id");
        // Load and show of one splash carry the same request_id.
        assertEquals(requestId, answers.get(1).getJSONObject("result").getString("request_id"));
        // While the splash is up the system UI flags differ from visible; after skip they are back
        // to SYSTEM_UI_FLAG_VISIBLE.
        assertTrue(decor.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_VISIBLE);

        webView.findViewWithTag("Skip").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onLoad,onShow,onSkipped,onClosed", types(answers));
        assertEquals(0, container(0).getChildCount());
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
    }

    @Test
    public void bannerShowsInItsRectAndCloses() throws Exception {
        call("initSdk", "{\"appId\":\"5001\"}");
        List<JSONObject> answers = call("showBannerAD", "{\"posId\":\"1\",\"rect\":{\"x\":10,\"y\":20,\"w\":300,\"h\":50}}");
        assertEquals("onLoad,onShow", types(answers));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container(0).getLayoutParams();
        // The rect's numbers come through unchanged as margins and size: x 10 is leftMargin 10, w
        // 300 is width 300.
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(50, params.height);
        assertEquals(1, container(0).getChildCount());

        call("closeBannerAD", "{}");
        assertEquals(0, container(0).getChildCount());

        // closed before it renders or fails, the banner stays closed
        for (String posId : new String[] {"1", ""}) {
            start("showBannerAD", "{\"posId\":\"" + posId + "\"}");
            call("closeBannerAD", "{}");
        }
        assertEquals(0, container(1).getChildCount());
    }

    @Test
    public void interstitialShowsInADialogAndClosesWithIt() throws Exception {
        call("initSdk", "{\"appId\":\"5001\"}");
        List<JSONObject> answers = call("showInterstitialAD", "{\"posId\":\"1\"}");
        assertEquals("onLoad", answers.get(0).getString("type"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onClosed", answers.get(answers.size() - 1).getString("type"));
    }

    @Test
    public void fullScreenVideoPreloadsAndPlays() throws Exception {
        call("initSdk", "{\"appId\":\"5001\"}");
        List<JSONObject> answers = call("loadFullScreenVideoAD", "{\"posId\":\"1\"}");
        // Preloading answers load and cache without showing anything.
        assertEquals("onLoad,onVideoCached", types(answers));

        // A show with no posId plays the preloaded ad, so no new onLoad appears; pass(10) runs
        // past the video's end.
        call("showFullScreenVideoAD", "{}");
        pass(10);
        assertEquals("onLoad,onVideoCached,onShow,onCompleted,onClosed", types(answers));

        // shown before the first preload arrives, it loads its own
        ads = new PartnerAds(webView);
        start("loadFullScreenVideoAD", "{\"posId\":\"1\"}");
        assertEquals("onLoad", call("showFullScreenVideoAD", "{\"posId\":\"1\"}").get(0).getString("type"));
    }

    @Test
    public void rewardVideoPreloadsPlaysAndRewards() throws Exception {
        call("initSdk", "{\"appId\":\"5001\"}");
        List<JSONObject> answers = call("loadRewardVideoAD", "{\"posId\":\"1\",\"userId\":\"u\"}");
        assertEquals("onLoad,onVideoCached", types(answers));

        call("showRewardVideoAD", "{}");
        pass(10);
        // onReward comes between the video's completion and its close.
        assertEquals("onLoad,onVideoCached,onShow,onCompleted,onReward,onClosed", types(answers));

        ads = new PartnerAds(webView);
        start("loadRewardVideoAD", "{\"posId\":\"1\"}");
        assertEquals("onLoad", call("showRewardVideoAD", "{\"posId\":\"1\"}").get(0).getString("type"));
    }

    @Test
    public void nativeExpressShowsInTheWindowAndCloses() throws Exception {
        call("initSdk", "{\"appId\":\"5001\"}");
        assertEquals("onLoad,onShow", types(call("showNativeExpressAD", "{\"posId\":\"1\"}")));
        assertTrue(container(0).isAttachedToWindow());
        assertEquals(1, container(0).getChildCount());

        call("closeNativeExpressAD", "{}");
        assertEquals(0, container(0).getChildCount());

        // closed while the first load is in flight
        ads = new PartnerAds(webView);
        start("showNativeExpressAD", "{\"posId\":\"1\"}");
        call("closeNativeExpressAD", "{}");
    }

    @Test
    public void drawExpressShowsInTheWindowAndCloses() throws Exception {
        call("initSdk", "{\"appId\":\"5001\"}");
        assertEquals("onLoad", call("showDrawExpressAD", "{\"posId\":\"1\"}").get(0).getString("type"));
        assertTrue(container(0).isAttachedToWindow());
        assertEquals(1, container(0).getChildCount());

        call("closeDrawExpressAD", "{}");
        assertEquals(0, container(0).getChildCount());

        // closed, or shown again, while the first load is in flight
        for (String close : new String[] {"closeDrawExpressAD", "showDrawExpressAD"}) {
            ads = new PartnerAds(webView);
            start("showDrawExpressAD", "{\"posId\":\"1\"}");
            call(close, "{\"posId\":\"1\"}");
        }
    }

    @Test
    public void anEmptyPosIdEndsInErrorAndTheNextShowLoads() throws Exception {
        call("initSdk", "{\"appId\":\"5001\"}");
        for (String show : new String[] {"showSplashAD", "showBannerAD", "showInterstitialAD",
                "showNativeExpressAD", "showDrawExpressAD", "showFullScreenVideoAD", "showRewardVideoAD"}) {
            // An empty posId gives a single onError answer, and it must not block the next show,
            // which starts with onLoad.
            assertEquals(show, "onError", types(call(show, "{\"posId\":\"\"}")));
            assertEquals(show, "onLoad", call(show, "{\"posId\":\"1\"}").get(0).getString("type"));
        }
    }

    @Test
    public void aSecondShowWhileOneIsUpAnswersShowing() throws Exception {
        call("initSdk", "{\"appId\":\"5001\"}");
        // Ads shown in earlier rounds stay up; within each kind a second show while the first is
        // up answers only onShowing.
        for (String show : new String[] {"showSplashAD", "showInterstitialAD", "showFullScreenVideoAD", "showRewardVideoAD"}) {
            call(show, "{\"posId\":\"1\"}");
            assertEquals(show, "onShowing", types(call(show, "{\"posId\":\"1\"}")));
        }
    }

    @Test
    public void splashLogoBandAndDefaultBannerSizes() throws Exception {
        call("initSdk", "{\"appId\":\"5001\"}");
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The full height counts status and navigation bars: for a 1000 px screen with bars of 50
        // and 100, grown is 1150, the logo band 230 and the ad 920, with the logo placed right
        // under it.
        int grown = metrics.heightPixels
                + resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))
                + resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
        widget.newFile("logo.png");
        call("showSplashAD", "{\"posId\":\"1\",\"logo\":\"widget://logo.png\"}");
        ViewGroup.LayoutParams ad = container(0).getChildAt(0).getLayoutParams();
        RelativeLayout.LayoutParams logo = (RelativeLayout.LayoutParams) container(0).getChildAt(1).getLayoutParams();
        assertEquals((int) (grown * 0.2), logo.height);
        assertEquals(grown - logo.height, ad.height);
        assertEquals(ad.height, logo.topMargin);

        // Skip ends the first splash; the next one has no logo, so its container holds only the
        // ad, at full grown height.
        webView.findViewWithTag("Skip").performClick();
        call("showSplashAD", "{\"posId\":\"1\"}");
        assertEquals(1, container(1).getChildCount());
        assertEquals(grown, container(1).getChildAt(0).getLayoutParams().height);

        // A banner without a rect spans the width at a sixth of it: 1080 px wide gives 180 px
        // high.
        call("showBannerAD", "{\"posId\":\"1\"}");
        assertEquals(metrics.widthPixels, container(2).getLayoutParams().width);
        assertEquals(metrics.widthPixels / 6, container(2).getLayoutParams().height);
    }

    @Test
    public void aSecondBannerReplacesTheFirstAndASecondDrawCloses() throws Exception {
        call("initSdk", "{\"appId\":\"5001\"}");
        // The second banner empties the first container and fills a new one.
        call("showBannerAD", "{\"posId\":\"1\"}");
        call("showBannerAD", "{\"posId\":\"1\"}");
        assertEquals(0, container(0).getChildCount());
        assertEquals(1, container(1).getChildCount());

        call("showDrawExpressAD", "{\"posId\":\"1\"}");
        assertEquals(1, container(2).getChildCount());
        // A second draw show for the same posId gives no answer and takes the shown draw ad away.
        assertEquals(0, call("showDrawExpressAD", "{\"posId\":\"1\"}").size());
        assertEquals(0, container(2).getChildCount());
    }

    @Test
    public void theCloseControlClosesBannerAndNativeAds() throws Exception {
        call("initSdk", "{\"appId\":\"5001\"}");
        for (String show : new String[] {"showBannerAD", "showNativeExpressAD"}) {
            List<JSONObject> answers = call(show, "{\"posId\":\"1\"}");
            // The Close control inside the container ends the ad; removing all views afterwards
            // makes the next ad's container index 0 again.
            container(0).findViewWithTag("Close").performClick();
            assertEquals(show, "onClosed", answers.get(answers.size() - 1).getString("type"));
            assertEquals(show, 0, container(0).getChildCount());
            webView.removeAllViews();
        }
    }

    @Test
    public void aClosedPreloadedFullScreenVideoIsLoadedAnewOnTheNextShow() throws Exception {
        call("initSdk", "{\"appId\":\"5001\"}");
        // Once the preloaded video has played and closed, the next show loads anew, so its first
        // answer is onLoad.
        call("loadFullScreenVideoAD", "{\"posId\":\"1\"}");
        call("showFullScreenVideoAD", "{}");
        pass(10);
        assertEquals("onLoad", call("showFullScreenVideoAD", "{\"posId\":\"1\"}").get(0).getString("type"));
    }
}
