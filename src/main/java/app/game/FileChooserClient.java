/*
 * Lets a WebView page pick files through the system picker: onShowFileChooser keeps the page's
 * callback and starts a get-content intent for any type, and the activity receives the result
 * under requestCode.
 */
package app.game;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dossem.malikan.WebActivity;

/**
 * Opens the system file chooser when a web page asks for a file.
 */
public class FileChooserClient extends WebChromeClient {
    public ValueCallback<Uri[]> filePathCallback = null;
    public int requestCode;
    public WebActivity activity;
    public FileChooserClient(ValueCallback<Uri[]> filePathCallback, int requestCode, WebActivity activity)
    {
        this.requestCode = requestCode;
        this.activity = activity;
    }
    /**
     * Returning true tells WebView this request is handled here, so the kept filePathCallback is
     * expected to get the chosen files or null.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
