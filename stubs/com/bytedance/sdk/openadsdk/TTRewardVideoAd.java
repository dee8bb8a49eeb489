/*
 * Stand-in for the ad SDK's reward video (not the ad service): it plays without a screen of its
 * own, shown at once; after the video length it completes, grants its reward and closes.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public class TTRewardVideoAd extends PlaceholderAd {

    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onSkippedVideo();

        void onRewardArrived(boolean rewardVerify, int rewardAmount, Bundle extraBundle);
    }

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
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
                listener.onRewardVerify(true, 1, sceneName, 0, "");
                listener.onRewardArrived(true, 1, new Bundle());
                listener.onAdClose();
            }
        });
    }
}
