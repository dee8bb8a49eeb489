/*
 * Stand-in for the app engine's page (not the engine itself): the current window's layout that
 * modules insert views into, made on an Activity and knowing the app's widget folder.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.RelativeLayout;

public class UZWebView extends RelativeLayout {

    private final String widgetPath;

    public UZWebView(Activity activity, String widgetPath) {
        super(activity);
        this.widgetPath = widgetPath;
    }

    public String getWidgetPath() {
        return widgetPath;
    }
}
