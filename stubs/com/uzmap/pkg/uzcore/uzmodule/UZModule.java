/*
 * Stand-in for the app engine's module base class (not the engine itself). It has no frames:
 * a view inserted for a named frame goes into the current window like any other.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UZModule {

    private static final String WIDGET_SCHEME = "widget://";
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        this.mWebView = webView;
    }

    public Context context() {
        return mWebView.getContext();
    }

    public Activity activity() {
        return (Activity) mWebView.getContext();
    }

    /**
     * Reads {@code <feature name="..."><param name="..." value="..."/></feature>} from the widget's
     * config.xml; null when there is no such value.
     */
    public String getFeatureValue(String feature, String param) {
        File config = new File(mWebView.getWidgetPath(), "config.xml");
        if (!config.isFile()) {
            return null;
        }
        try {
            NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config)
                    .getElementsByTagName("feature");
            for (int i = 0; i < features.getLength(); i++) {
                Element element = (Element) features.item(i);
                if (!feature.equals(element.getAttribute("name"))) {
                    continue;
                }
                NodeList params = element.getElementsByTagName("param");
                for (int j = 0; j < params.getLength(); j++) {
                    Element item = (Element) params.item(j);
                    if (param.equals(item.getAttribute("name"))) {
                        return item.getAttribute("value");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String makeRealPath(String path) {
        if (path != null && path.startsWith(WIDGET_SCHEME)) {
            return new File(mWebView.getWidgetPath(), path.substring(WIDGET_SCHEME.length())).getPath();
        }
        return path;
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams layoutParams) {
        mWebView.addView(view, layoutParams);
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams layoutParams,
            String frameName, boolean fixed, boolean scroll) {
        insertViewToCurWindow(view, layoutParams);
    }
}
