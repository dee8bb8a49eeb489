/*
 * Stand-in for the ad SDK's splash ad (not the ad service): a placeholder with a skip button and
 * a countdown; a tap or a skip ends the countdown, else it runs out.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class TTSplashAd extends PlaceholderAd {

    static final long COUNTDOWN_MS = 3000;

    private final View view;
    private AdInteractionListener listener;
    private boolean over = false;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        view = new PlaceholderView(context, Color.rgb(0xD3, 0x54, 0x00), "Skip") {
            @Override
            void onWord() {
                if (finish()) {
                    listener.onAdSkip();
                }
            }

            @Override
            void onClicked() {
                if (finish()) {
                    listener.onAdClicked(this, 0);
                }
            }

            @Override
            void onShown() {
                if (over || listener == null) {
                    return;
                }
                listener.onAdShow(this, 0);
                later(COUNTDOWN_MS, new Runnable() {
                    @Override
                    public void run() {
                        if (finish()) {
                            listener.onAdTimeOver();
                        }
                    }
                });
            }
        };
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // ends the countdown; true only for the first end that someone listens to
    private boolean finish() {
        boolean first = !over && listener != null;
        over = true;
        return first;
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
