/*
 * Tests the web screen's file chooser round trip under Robolectric, with ShadowFileChooserParams
 * supplying parseResult. Before each test it opens the screen on an https intent, calls the chrome
 * client's onShowFileChooser with a callback that records every value in received, and keeps the
 * started chooser intent so results can be sent back to the activity.
 */
package com.dossem.malikan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileChooserParams.class)
public class WebActivityTest {
    WebActivity activity;
    ArrayList<Uri[]> received = new ArrayList<>();
    Intent chooser;

    /**
     * Opens an https link in the web screen, and the page asks for a file.
     */
    @Before
    public void openChooser() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/upload"));
        activity = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        WebView webView = activity.webView;
        assertEquals("https://example.com/upload", shadowOf(webView).getLastLoadedUrl());
        // The params are null; the test still expects a GET_CONTENT intent for any type.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, received::add, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("*/*", chooser.getType());
    }

    @Test
    public void chosenFileReachesThePage() {
        Uri file = Uri.parse("content://files/photo.jpg");
        // An OK result with data reaches the page as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, received.size());
        assertArrayEquals(new Uri[]{file}, received.get(0));
    }

    @Test
    public void cancelledChooserHandsNullOnce() {
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // The second result finds the callback cleared and is dropped, so received holds one null.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(1, received.size());
        assertEquals(null, received.get(0));
    }
}
