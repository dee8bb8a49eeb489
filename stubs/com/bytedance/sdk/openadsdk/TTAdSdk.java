/*
 * Stand-in for the ad SDK's entry point (not the ad service): a start succeeds when an app id is
 * given; the answer comes later on the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public class TTAdSdk {

    static boolean started = false;

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        PlaceholderAd.later(0, new Runnable() {
            @Override
            public void run() {
                started = !TextUtils.isEmpty(config.appId);
                if (started) {
                    callback.success();
                } else {
                    callback.fail(4000, "appId is empty");
                }
            }
        });
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
