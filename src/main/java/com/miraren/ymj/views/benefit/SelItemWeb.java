/*
 * Shows a web page in an embedded WebView, starting from the URL in the launching intent's
 * "websiteUrl" extra, with a bottom bar of back, forward, close, refresh and open-elsewhere
 * buttons. onCreate sizes and wires the buttons through initUi and then configures the WebView. It
 * attaches a WebViewClient, which tracks the current address and hands "scheme:" links to other
 * apps, and a WebChromeClient, which drives the progress bar and the action bar title. Both the
 * back button and the hardware back key walk the WebView history before leaving the screen.
 */
package com.miraren.ymj.views.benefit;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.avos.avoscloud.AVAnalytics;
import com.miraren.ymj.R;
import com.miraren.ymj.utils.Tools;

import org.apache.commons.lang3.StringUtils;

public class SelItemWeb extends AppCompatActivity {

    private MenuItem mDone;
    private WebView mWebView;
    private static final String TAG = "SelItemWeb";

    /**
     * Starts as the "websiteUrl" extra and is read only when the open-elsewhere button is clicked.
     */
    private String nowUrl;
    private String itemId;
    private static final int REQUEST_ADD_ITEM = 100;

    private ProgressBar progressBarDeterminate;
    private ImageButton leftBtn;
    private ImageButton rightBtn;
    private ImageButton closeBtn;
    private ImageButton refreshBtn;
    private ImageButton webviewBtn;

    /**
     * The click listeners read mWebView only when clicked, which is why onCreate can call this
     * before it assigns the WebView.
     */
    private void initUi() {
        // One LayoutParams instance is shared by all five buttons, giving each a fifth of the
        // screen width at full height, e.g. a screenWidth of 1080 gives 216 per button.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Tools.getInstance().screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT);

        leftBtn = (ImageButton) findViewById(R.id.back_btn);
        leftBtn.setLayoutParams(lp);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the page history first and closes the screen only when no
                // earlier page remains.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        rightBtn = (ImageButton) findViewById(R.id.forword_btn);
        rightBtn.setLayoutParams(lp);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                } else {
                    Tools.getInstance().ShowToast(SelItemWeb.this, "不能往前啦！");
                }
            }
        });

        closeBtn = (ImageButton) findViewById(R.id.close_btn);
        closeBtn.setLayoutParams(lp);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webviewBtn = (ImageButton) findViewById(R.id.webView_btn);
        webviewBtn.setLayoutParams(lp);
        webviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current address out as an ACTION_VIEW intent, leaving this WebView and
                // its history as they are.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // nowUrl follows the page that is on screen (see onPageStarted).
                Uri uri = Uri.parse(nowUrl);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        refreshBtn = (ImageButton) findViewById(R.id.refresh_btn);
        refreshBtn.setLayoutParams(lp);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_selitemweb);
        initUi();

        progressBarDeterminate = (ProgressBar) findViewById(R.id.webview_progress);

        mWebView = (WebView) findViewById(R.id.webView1);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);   //将图片调整到适合webview的大小
        webSettings.setSupportZoom(true);   //支持缩放
        webSettings.setLoadWithOverviewMode(true);  //自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //适应内容大小
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.requestFocusFromTouch();

        // On KitKat and later, any cached copy is used even if expired, and the network is used
        // only when nothing is cached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        mWebView.setWebViewClient(new WebViewClient() {                         //设置WebViewClient监听
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Any URL containing about:blank is skipped, so a blank page never replaces the
                // last real address.
                if (!StringUtils.contains(url, "about:blank")) {
                    nowUrl = url;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Links with the "scheme:" prefix are not loaded here but passed to whatever app
                // handles ACTION_VIEW, and returning true tells the WebView the load is done.
                if (url.startsWith("scheme:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Returning false leaves every other URL for the WebView to load itself.
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Above 90 percent the bar hides, and at or below it the bar reappears and is set,
                // so 45 shows a bar at 45 and 95 hides it; a new page shows it again once progress
                // restarts low.
                if (newProgress > 90) {
                    progressBarDeterminate.setVisibility(View.INVISIBLE);
                } else {
                    if (progressBarDeterminate.getVisibility() == View.INVISIBLE) {
                        progressBarDeterminate.setVisibility(View.VISIBLE);
                    }
                    progressBarDeterminate.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // getSupportActionBar is null when the activity has no action bar, and the page
                // title is then dropped.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }
            }
        });
        nowUrl = getIntent().getStringExtra("websiteUrl");
        mWebView.loadUrl(nowUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the WebView has an earlier page; otherwise the key
        // goes to super.onKeyDown.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            if (mWebView.canGoBack()) {
                mWebView.goBack(); // goBack()表示返回webView的上一页面
            } else {
                finish();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This call and the one in onResume bracket the time the screen is visible for
        // AVAnalytics.
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }
}
