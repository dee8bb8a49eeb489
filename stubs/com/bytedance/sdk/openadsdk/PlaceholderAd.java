/*
 * Part of the ad SDK stand-in (not the ad service): what every placeholder ad has, an extra map
 * with a fresh request_id, and answers that come later on the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

abstract class PlaceholderAd {

    static final long VIDEO_MS = 3000;

    private final Map<String, Object> mediaExtra =
            Collections.<String, Object>singletonMap("request_id", UUID.randomUUID().toString());

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtra;
    }

    static void later(long delayMs, Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }
}
