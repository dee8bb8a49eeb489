/*
 * Stand-in for the ad SDK's express ad (not the ad service), used for banner, interstitial,
 * native and draw ads: a placeholder view sized from the request, with a close button that
 * reports a dislike (and closes an interstitial's dialog). A draw ad plays its video once shown.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd extends PlaceholderAd {

    private final View view;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;
    private ExpressVideoAdListener videoListener;
    private TTAdDislike.DislikeInteractionCallback dislike;
    private Dialog dialog;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }

    TTNativeExpressAd(Context context, AdSlot slot, final boolean draw) {
        width = slot.expressWidth;
        height = slot.expressHeight;
        view = new PlaceholderView(context, Color.rgb(0x1F, 0x5F, 0xA8), "Close") {
            @Override
            void onWord() {
                if (dislike != null) {
                    dislike.onSelected(0, "closed", false);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            void onClicked() {
                if (listener != null) {
                    listener.onAdClicked(this, 0);
                }
            }

            @Override
            void onShown() {
                if (listener != null) {
                    listener.onAdShow(this, 0);
                }
                if (draw && videoListener != null) {
                    videoListener.onVideoAdStartPlay();
                    later(VIDEO_MS, new Runnable() {
                        @Override
                        public void run() {
                            if (videoListener != null) {
                                videoListener.onVideoAdComplete();
                            }
                        }
                    });
                }
            }
        };
        view.setLayoutParams(new ViewGroup.LayoutParams(size(width), size(height)));
    }

    // an accepted size of 0 or less lets the view size itself
    private static int size(float accepted) {
        return accepted > 0 ? (int) accepted : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setVideoAdListener(ExpressVideoAdListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * The activity is ignored; the SDK shows its dislike dialog in it, while here only the Close
     * button reports a selection.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback dislike) {
        this.dislike = dislike;
    }

    /**
     * Ignored in this stub, so a banner never rotates; the SDK takes it as the carousel interval.
     */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    /**
     * Here rendering reports success on the next looper turn whenever a listener is set and never
     * calls onRenderFail, unlike the SDK, which renders the ad's template and can fail.
     */
    public void render() {
        later(0, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRenderSuccess(view, width, height);
                }
            }
        });
    }

    public View getExpressAdView() {
        return view;
    }

    public void showInteractionExpressAd(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener instanceof AdInteractionListener) {
                    ((AdInteractionListener) listener).onAdDismiss();
                }
            }
        });
        dialog.show();
    }

    public void destroy() {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        listener = null;
        videoListener = null;
        dislike = null;
    }
}
