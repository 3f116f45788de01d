/*
 * Tests the web view fragment hosted in a Robolectric activity through
 * ContentEngineTest.hostWebView. A finished page makes the view visible, the page's AndroidWebView
 * interface closes it after 50 ms, and controller emits either run as script in the shown page or
 * load their page. While the activity is paused, a clicked action is held and shown on resume.
 * Robolectric's shadow web view loads nothing, so page loads are read from the last loaded URL and
 * scripts from the last evaluated JavaScript.
 */
package com.alreza.contentengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alreza.contentengine.internal.ContentEngine;
import com.alreza.contentengine.internal.ContentEngineTest;
import com.alreza.contentengine.internal.WebViewController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ISWebViewFragmentTest {
    private final ContentEngine engine = ContentEngine.getInstance();
    private final ContentEngineTest.Heard listener = new ContentEngineTest.Heard();
    private ActivityController<Activity> activity;
    private ISWebViewFragment fragment;
    private WebView webView;
    private WebViewController controller;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup();
        fragment = ContentEngineTest.hostWebView(activity.get(), listener);
        // The fragment's view is the WebView itself.
        webView = (WebView) fragment.getView();
        controller = fragment.controller();
    }

    @After
    public void tearDown() {
        engine.unregisterListener(listener);
    }

    private void pageFinished(String url) {
        // The web view client is called by hand, because the shadow web view never finishes a page
        // by itself.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    private void emit(String key, String value, String url, boolean fromClick) {
        controller.emit(key, value, url, fromClick);
        // Idling runs the work the emit posts to the main looper before the assertions read the
        // shadow.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aLoadedPageShowsAndClosesItself() throws Exception {
        assertFalse(engine.isWebViewVisible());
        pageFinished("file:///content/offer.html");
        assertTrue(engine.isWebViewVisible());

        Object page = shadowOf(webView).getJavascriptInterface("AndroidWebView");
        Method closeView = page.getClass().getMethod("closeView");
        // Reflection reaches closeView on whatever object was registered as AndroidWebView, and
        // setAccessible lets the call through even when that object's class is not public.
        closeView.setAccessible(true);
        closeView.invoke(page);
        ShadowLooper.idleMainLooper();
        assertTrue("hidden only after 50 ms", engine.isWebViewVisible());
        // Advancing the clock by 50 ms runs the delayed hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(engine.isWebViewVisible());
        assertEquals(List.of("willClose"), listener.heard);

        // The closed page's URL is forgotten, so an action for the same page loads it again.
        emit("action", "{}", "/content/offer.html", false);
        assertEquals("file:///content/offer.html", shadowOf(webView).getLastLoadedUrl());
        pageFinished("file:///content/offer.html");
        // Closing through the engine also fires willClose and hides the view after 50 ms.
        engine.closeWebView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(engine.isWebViewVisible());
        assertEquals(List.of("willClose", "willClose"), listener.heard);
    }

    @Test
    public void scriptRunsOnlyInTheShownPageWithTheValueAsALiteral() {
        pageFinished("file:///content/a.html");
        emit("action", "42", "/content/a.htm", false);
        // The value 42 is inserted unquoted, while the non-numeric "hello" below is quoted as a
        // string.
        assertEquals("alreza.emit(\"action\",42);", shadowOf(webView).getLastEvaluatedJavascript());
        // An emit for another page is neither run nor loaded while a page is shown.
        emit("action", "1", "/content/b.html", false);
        assertEquals("alreza.emit(\"action\",42);", shadowOf(webView).getLastEvaluatedJavascript());
        assertNull(shadowOf(webView).getLastLoadedUrl());
        // An empty URL runs the script in the page that is shown.
        emit("netStatus", "hello", "", false);
        assertEquals("alreza.emit(\"netStatus\",\"hello\");", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void whilePausedEmitsAreDroppedAndAClickedActionIsShownOnResume() {
        activity.pause();
        // While paused, an emit that was not clicked is dropped, and the clicked one is held until
        // resume.
        emit("action", "1", "/content/a.html", false);
        emit("action", "2", "/content/b.html", true);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        activity.resume();
        ShadowLooper.idleMainLooper();
        // On resume the held action's page is loaded, and once it finishes, the held value is
        // emitted into it.
        assertEquals("file:///content/b.html", shadowOf(webView).getLastLoadedUrl());
        pageFinished("file:///content/b.html");
        assertEquals("alreza.emit(\"action\",2);", shadowOf(webView).getLastEvaluatedJavascript());

        // Once shown, the clicked action is not emitted again on later resumes.
        emit("marker", "1", "", false);
        activity.pause();
        activity.resume();
        ShadowLooper.idleMainLooper();
        // The marker is still the last script, so the clicked action was not emitted again.
        assertEquals("alreza.emit(\"marker\",1);", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void aClickedActionIgnoredWhileAnotherPageClosesIsShownOnResume() {
        pageFinished("file:///content/spring/promo.html");
        // The action arrives as Intent extras and names a page other than the one shown.
        engine.webviewEmit(new Intent().putExtra("KEY", "action").putExtra("VALUE", "{\"seat\":\"B12\"}")
                .putExtra("URL", "/content/evening/show.html").putExtra("NOTIFICATIONID", "ev-42"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        activity.pause();
        activity.resume();
        ShadowLooper.idleMainLooper();
        // After 50 ms and a pause and resume, the held action's page is loaded.
        assertEquals("file:///content/evening/show.html", shadowOf(webView).getLastLoadedUrl());
    }
}
