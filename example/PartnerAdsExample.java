/*
 * Example host: does the app engine's part for a page under Robolectric. It creates the modules
 * registered in module.json on a UZWebView whose widget folder is example/widget, then runs a
 * calls file (-Dcalls, default example/calls.txt) line by line:
 *   partnerAds.<method> {json params}   calls jsmethod_<method>; each answer prints "<method> -> <json>"
 *   wait <ms>                           lets that much time pass on the main looper
 * Run: mvn -q test -Dtest=PartnerAdsExample [-Dcalls=FILE]
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs as a Robolectric test so that the activity, views and main looper below behave as on a
 * device without one.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerAdsExample {

    @Test
    public void run() throws Exception {
        // Builds the activity through create, start and resume, so the web view set below sits in
        // a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The widget path resolves against the working directory, so the example has to run from
        // the project root.
        UZWebView webView = new UZWebView(activity, new File("example/widget").getAbsolutePath());
        activity.setContentView(webView);

        Map<String, Object> modules = new HashMap<>();
        // Each entry of module.json on the classpath needs a name and a class with a public
        // constructor taking the web view; a missing file gives a null stream and the run stops
        // with an exception. A repeated name keeps the later module.
        try (InputStream stream = getClass().getResourceAsStream("/module.json")) {
            JSONArray registered = new JSONArray(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < registered.length(); i++) {
                JSONObject module = registered.getJSONObject(i);
                modules.put(module.getString("name"), Class.forName(module.getString("class"))
                        .getConstructor(UZWebView.class).newInstance(webView));
            }
        }

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.startsWith("wait ")) {
                // For "wait 500" the text after the five characters of "wait " gives 500, and the
                // looper's clock moves on 500 ms, running each task due by then.
                shadowOf(Looper.getMainLooper()).idleFor(Long.parseLong(line.substring(5).trim()), TimeUnit.MILLISECONDS);
            } else if (!line.isEmpty()) {
                int space = line.indexOf(' ');
                String call = space < 0 ? line : line.substring(0, space);
                JSONObject params = new JSONObject(space < 0 ? "{}" : line.substring(space + 1));
                // For "partnerAds.initSdk {...}" the call ends at index 18, the dot sits at 10, so
                // the module is partnerAds and the method initSdk; without a dot the module name
                // is empty and the method is the whole call.
                int dot = call.indexOf('.');
                Object module = modules.get(call.substring(0, Math.max(dot, 0)));
                String method = call.substring(dot + 1);
                Method jsmethod = null;
                try {
                    // getMethod finds only public methods, so a missing or non-public jsmethod_ is
                    // printed as no such method instead of thrown.
                    jsmethod = module == null ? null : module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class);
                } catch (NoSuchMethodException e) {
                    // said below
                }
                if (jsmethod == null) {
                    System.out.println(call + ": no such method");
                } else {
                    // The consumer prints every answer the module gives this context, so one call
                    // can print several lines, some only after later waits.
                    jsmethod.invoke(module, new UZModuleContext(params, new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject json) {
                            System.out.println(method + " -> " + json);
                        }
                    }));
                }
            }
            // Runs tasks already due after every line, blank and wait lines included, so answers
            // posted without delay print before the next call.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
