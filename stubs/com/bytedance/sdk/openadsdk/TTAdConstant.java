/*
 * Stand-in for the ad SDK's constants (not the ad service).
 */
package com.bytedance.sdk.openadsdk;

import android.content.res.Configuration;

public class TTAdConstant {

    public static final int NETWORK_STATE_WIFI = 4;
    // the same value as the screen orientation that a reward video request hands over
    public static final int VERTICAL = Configuration.ORIENTATION_PORTRAIT;

    public enum RitScenes {
        GAME_GIFT_BONUS,
        CUSTOMIZE_SCENES
    }
}
