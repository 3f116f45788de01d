package com.valdano.gumballvipus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchLoadsThePageAndThePluginAnswersGetDate() {
        App app = App.launch(null);
        assertEquals("https://localhost/index.html", shadowOf(app.webView).getLastLoadedUrl());
        assertTrue(app.exec("getDate", "[]").matches("\\d+ S01 AlrezaPlugin1 s\\w{3} \\w{3} \\d{2} .*"));
    }
}
