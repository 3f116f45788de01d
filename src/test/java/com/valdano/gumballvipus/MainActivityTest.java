/*
 * Launches the app through App.launch and checks the page loaded into its WebView, that the plugin
 * manager holds an AlrezaPlugin under that name, and whether the task was moved to the back. A
 * cdvStartInBackground extra set to true moves the task back but still loads the same page.
 */
package com.valdano.gumballvipus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import host.App;

import mellato.AlrezaPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchLoadsThePageWithThePluginOfConfigXml() {
        // A null intent launches normally, so the task stays in front.
        App app = App.launch(null);
        assertEquals("https://localhost/index.html", shadowOf(app.webView).getLastLoadedUrl());
        assertTrue(app.activity.getAppView().getPluginManager().getPlugin("AlrezaPlugin") instanceof AlrezaPlugin);
        assertFalse(shadowOf(app.activity).isTaskMovedToBack());
    }

    @Test
    public void startInBackgroundMovesTheTaskBackAndStillLoadsThePage() {
        App app = App.launch(new Intent().putExtra("cdvStartInBackground", true));
        assertTrue(shadowOf(app.activity).isTaskMovedToBack());
        assertEquals("https://localhost/index.html", shadowOf(app.webView).getLastLoadedUrl());
    }
}
