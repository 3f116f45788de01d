package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.valdano.gumballvipus.MainActivity;

import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the Android device and the page's JavaScript: MainActivity launched under
 * Robolectric with the real Cordova, and the page's part played as cordova.js plays it, through
 * Cordova's bridge (bridge mode set with the gap_init prompt, calls made with PluginManager.exec,
 * answers pulled as cordova.js pulls them in its polling mode).
 */
public class App {
    private static final int POLLING_BRIDGE_MODE = 0;
    public final MainActivity activity;
    public final WebView webView;
    private final ExposedJsApi jsApi;
    private final int secret;
    private int callbackId = 0;

    private App(MainActivity activity) {
        this.activity = activity;
        webView = (WebView) activity.getAppView().getView();
        ShadowLooper.idleMainLooper();
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://localhost/index.html", "", "gap_init:" + POLLING_BRIDGE_MODE, result);
        secret = Integer.parseInt(result.getStringResult());
        jsApi = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    public static App launch(Intent intent) {
        return new App(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    /**
     * Makes one call of the page to the plugin and returns what has reached the page since.
     */
    public String exec(String action, String jsonArgs) {
        activity.getAppView().getPluginManager().exec("AlrezaPlugin", action, "AlrezaPlugin" + (++callbackId), jsonArgs);
        return page();
    }

    /**
     * What the app has sent the page since it was last asked.
     */
    public String page() {
        ShadowLooper.idleMainLooper();
        try {
            String messages = jsApi.retrieveJsMessages(secret, false);
            return messages == null ? "" : messages;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
