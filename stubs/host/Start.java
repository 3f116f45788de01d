package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app here (see App) with the microphone granted, makes the launch page's calls and
 * prints each answer and the plugin's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        App app = App.launch(null);
        System.out.println("Launch page: " + shadowOf(app.webView).getLastLoadedUrl());
        String[][] calls = { { "echo", "[\"Page ready\"]" }, { "getDate", "[]" }, { "checkPermission", "[]" }, { "pause", "[]" }, { "resume", "[]" } };
        for (String[] call : calls) {
            System.out.println(call[0] + " -> " + app.exec(call[0], call[1]));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AlrezaPlugin")) {
            System.out.println("log AlrezaPlugin: " + item.msg);
        }
    }
}
