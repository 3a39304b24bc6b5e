package app.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import xvideo.videoconvertor.videoeditor.allformat.GameZone.GameZoneAds;

/**
 * Keeps all navigation inside the WebView and closes the ads screen's loading dialog when a page
 * finishes.
 */
public class GameZoneWebViewClient extends WebViewClient {

    public final GameZoneAds ads;

    public GameZoneWebViewClient(GameZoneAds paramGameZone) {
        this.ads = paramGameZone;
    }

    /* call specified url in webview */
    @Override
    public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
        // Returning true after loading the URL here stops the system from handing the link to
        // another app.
        paramWebView.loadUrl(paramString);
        return true;
    }

    /* finished the loading of url in webview and dismiss loading dialog */
    @Override
    public void onPageFinished(WebView paramWebView, String paramString) {
        // The dialog is dismissed only while it is still showing, since later page loads fire this
        // again.
        if (this.ads.loadingDialog.isShowing()) {
            this.ads.loadingDialog.dismiss();
        }
    }

    /* errors of loading url and show this error message */
    @Override
    public void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2) {
        Toast.makeText(this.ads, "Error:" + paramString1, Toast.LENGTH_SHORT).show();
    }

}
