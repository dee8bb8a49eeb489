/*
 * Stand-in for the ad SDK's dislike dialog types (not the ad service).
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String msg, boolean enforce);

        void onCancel();
    }
}
