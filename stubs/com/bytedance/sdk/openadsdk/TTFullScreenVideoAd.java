/*
 * Stand-in for the ad SDK's full-screen video (not the ad service): it plays without a screen of
 * its own, shown at once and completed and closed after the video length.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd extends PlaceholderAd {

    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        later(0, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
        later(VIDEO_MS, new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onAdClose();
            }
        });
    }
}
