/*
 * Shows a full-screen web page of games in a WebView with JavaScript, zoom controls and
 * wide-viewport layout enabled, while a non-cancelable loading dialog covers it.
 */
package xvideo.videoconvertor.videoeditor.allformat.GameZone;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import app.webview.GameZoneWebViewClient;

import xvideo.videoconvertor.videoeditor.allformat.R;

public class GameZoneAds extends Activity {
    public Dialog loadingDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamezopads);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        // The page is laid out at its own viewport width and zoomed out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        // Neither back nor outside taps dismiss the dialog, and this class never dismisses it. The
        // activity handed to GameZoneWebViewClient exposes the dialog through the public
        // loadingDialog field.
        loadingDialog = new Dialog(GameZoneAds.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.loading_item_dialog_game);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        webView.setWebViewClient(new GameZoneWebViewClient(GameZoneAds.this));
        webView.loadUrl("https://www.gamezop.com/?id=YOUR_GAMEZOP_ID");
    }
}
