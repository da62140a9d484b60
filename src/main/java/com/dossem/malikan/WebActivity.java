/*
 * Fills the screen with a WebView that loads the intent's data string, and gives it a
 * FileChooserClient built with this activity and FILE_CHOOSER. The client keeps the page's
 * filePathCallback; when the chooser returns, onActivityResult passes the parsed result to it and
 * clears it.
 */
package com.dossem.malikan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.game.FileChooserClient;

/**
 * The web screen: shows the http or https address it was started with, and lets the page pick a
 * file through the system chooser.
 */
public class WebActivity extends Activity {
    /**
     * The request code is shared with the client, and onActivityResult only acts on results that
     * carry it.
     */
    static final int FILE_CHOOSER = 1;
    WebView webView;
    FileChooserClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // A WebViewClient keeps the links the page follows inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        client = new FileChooserClient(null, FILE_CHOOSER, this);
        webView.setWebChromeClient(client);
        setContentView(webView);
        webView.loadUrl(getIntent().getDataString());
    }

    /**
     * Hands the chosen file, or null when the chooser was cancelled, to the page once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER && client.filePathCallback != null) {
            client.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Clearing it makes a later result with the same code do nothing.
            client.filePathCallback = null;
        }
    }
}
