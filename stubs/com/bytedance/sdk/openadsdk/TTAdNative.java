/*
 * Stand-in for the ad SDK's ad loader (not the ad service): it serves placeholder ads without a
 * network, answering later on the main looper; before a successful start or without a code id it
 * answers with an error.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    private static final int REFUSED = 40000;
    private final Context context;

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    TTAdNative(Context context) {
        this.context = context;
    }

    // why a request is refused, or null when it is served
    private static String refusal(AdSlot slot) {
        if (!TTAdSdk.started) {
            return "sdk is not started";
        }
        return TextUtils.isEmpty(slot.codeId) ? "code id is empty" : null;
    }

    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMs) {
        PlaceholderAd.later(0, new Runnable() {
            @Override
            public void run() {
                String refusal = refusal(slot);
                if (refusal != null) {
                    listener.onError(REFUSED, refusal);
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(context));
                }
            }
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, listener, false);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, listener, false);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, listener, false);
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, listener, true);
    }

    private void loadExpressAds(final AdSlot slot, final NativeExpressAdListener listener, final boolean draw) {
        PlaceholderAd.later(0, new Runnable() {
            @Override
            public void run() {
                String refusal = refusal(slot);
                if (refusal != null) {
                    listener.onError(REFUSED, refusal);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < slot.adCount; i++) {
                    ads.add(new TTNativeExpressAd(context, slot, draw));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        PlaceholderAd.later(0, new Runnable() {
            @Override
            public void run() {
                String refusal = refusal(slot);
                if (refusal != null) {
                    listener.onError(REFUSED, refusal);
                    return;
                }
                TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
                listener.onFullScreenVideoAdLoad(ad);
                listener.onFullScreenVideoCached(ad);
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        PlaceholderAd.later(0, new Runnable() {
            @Override
            public void run() {
                String refusal = refusal(slot);
                if (refusal != null) {
                    listener.onError(REFUSED, refusal);
                    return;
                }
                TTRewardVideoAd ad = new TTRewardVideoAd();
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached(ad);
            }
        });
    }
}
