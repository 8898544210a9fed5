package com.valvolia.core.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hl.base.utils.HLLog;
import com.valvolia.core.R;

/**
 * Shows the page that WebManager asks for, with a title bar (back, forward, close). The page's
 * script reaches JavaJSBridge as window.{@value #JS_INTERFACE_NAME}.
 */
public class WebViewActivity extends Activity {

    /** Name of the JavaJSBridge object in the page, e.g. HLBridge.jsCall('{"type":"close"}'). */
    static final String JS_INTERFACE_NAME = "HLBridge";

    private WebView webView;

    /**
     * Extras: "url", "title" and "orientation" (0 landscape, 1 portrait; the same values as
     * ActivityInfo's SCREEN_ORIENTATION_LANDSCAPE/PORTRAIT). Without "orientation" the screen
     * keeps its current orientation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("orientation")) {
            setRequestedOrientation(intent.getIntExtra("orientation", 0));
        }
        setContentView(R.layout.activity_web_view);
        ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));

        webView = findViewById(R.id.m_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaJSBridge(this), JS_INTERFACE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return WebManager.getInstance().onOverrideUrlLoading(view, url);
            }
        });

        findViewById(R.id.iv_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.iv_left_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        findViewById(R.id.iv_right_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false);
            }
        });

        String url = intent.getStringExtra("url");
        HLLog.i(WebViewActivity.class, "loadUrl:" + url);
        webView.loadUrl(url);
    }

    /**
     * Goes back in the page's history; on the first page it closes like the close button.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close(false);
        }
    }

    /**
     * Called from JavaJSBridge on the WebView's JavaBridge thread: finishes on the UI thread,
     * then tells WebManager's listener.
     */
    void close(final boolean isLogout) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
                WebManager.getInstance().onWebViewClose(isLogout);
            }
        });
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
