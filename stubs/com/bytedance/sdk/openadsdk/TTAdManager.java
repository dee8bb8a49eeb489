/*
 * Stand-in for the ad SDK's manager (not the ad service).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /**
     * Fixed here; the SDK returns its own version.
     */
    public String getSDKVersion() {
        return "0.1-standin";
    }
}
