/*
 * Part of the ad SDK stand-in (not the ad service): a placeholder ad view, one solid block with
 * a label and one button with a word (close or skip), that reports taps and being shown.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

abstract class PlaceholderView extends FrameLayout {

    PlaceholderView(Context context, int color, String word) {
        super(context);
        setBackgroundColor(color);
        TextView label = new TextView(context);
        label.setText("AD");
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button button = new Button(context);
        button.setText(word);
        button.setTag(word);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWord();
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClicked();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PlaceholderAd.later(0, new Runnable() {
            @Override
            public void run() {
                onShown();
            }
        });
    }

    abstract void onWord();

    abstract void onClicked();

    abstract void onShown();
}
