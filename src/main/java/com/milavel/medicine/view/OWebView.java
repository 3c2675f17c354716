/*
 * Configures a WebView for pages with JavaScript, zoom and DOM storage, loads a URL, and makes
 * sure the caller's finish callback runs at most once per page start. The callback runs when the
 * page finishes or 2.8 seconds after it starts, whichever comes first, and runs at once if the URL
 * is empty or loadUrl throws. Each load installs a fresh OWebClient, and installing a client
 * cancels the previous one so a stale load cannot fire its callback. destroy cancels the client,
 * stops loading, removes two JavaScript interfaces and child views, then destroys the view.
 */
package com.milavel.medicine.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavel.medicine.ui.shop.activity.DrugDetailActivity;

import timber.log.Timber;

public class OWebView extends WebView {

    /**
     * Tracked only when the installed client is an OWebClient, so its pending timeout and callback
     * can be cancelled when the client is replaced or the view is destroyed.
     */
    private OWebClient mClient;

    public OWebView(Context context) {
        super(context);
        init();
    }

    public OWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this; any exception is logged and swallowed, so the view is still
     * created and keeps whatever settings were applied before the failure.
     */
    private void init() {
        try {
            setClickable(false);// 设置是否可点击
            setFocusable(true);// 设置是否可获得焦点
            setHorizontalScrollBarEnabled(false);
            WebSettings settings = getSettings();
            settings.setDefaultFontSize(14);
            settings.setSupportZoom(true);// 支持缩放（适配)
            settings.setBuiltInZoomControls(true);// 设置出现缩放工具
            settings.setDisplayZoomControls(false);// 隐藏webview缩放按钮
            settings.setJavaScriptEnabled(true);// 支持js
            settings.setUseWideViewPort(true);// 扩大比例的缩放
            settings.setLoadWithOverviewMode(true);// 自适应屏幕
            settings.setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Mixed content mode only exists from API 21, hence the version guard.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            settings.setBlockNetworkImage(false);
            settings.setAllowContentAccess(true);
            // File URLs may be loaded, but the next two lines stop pages from file URLs reaching
            // other files or other origins.
            settings.setAllowFileAccess(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        } catch (Exception e) {
            Timber.e(e, "OWebView init failed");
        }
    }

    /**
     * A new client per call ties the callback to this load; setWebViewClient cancels the previous
     * client first.
     */
    public void loadPayUrlAsync(String url, Runnable finishCallback) {
        setWebViewClient(new OWebClient(finishCallback));
        safeLoadUrl(url, finishCallback);
    }

    /**
     * Same as the two-argument form, but also hands the show flag to the client.
     */
    public void loadPayUrlAsync(String url, Runnable finishCallback, boolean show) {
        setWebViewClient(new OWebClient(finishCallback, show));
        safeLoadUrl(url, finishCallback);
    }

    /**
     * Runs the callback directly when no load will happen (null or empty URL, or loadUrl throws),
     * so the caller never waits on a page that never starts.
     */
    private void safeLoadUrl(String url, Runnable finishCallback) {
        if (TextUtils.isEmpty(url)) {
            if (finishCallback != null) {
                finishCallback.run();
            }
            return;
        }
        try {
            loadUrl(url);
        } catch (Exception e) {
            Timber.e(e, "OWebView loadUrl failed");
            if (finishCallback != null) {
                finishCallback.run();
            }
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // The old client's timeout was posted on this view, so it is cancelled and its callback
        // removed here; otherwise it could still fire the old callback after the new load begins.
        if (this.mClient != null) {
            this.mClient.cancel();
            this.removeCallbacks(mClient);
        }
        // Clients of other types are installed but not tracked, so nothing cancels them later.
        this.mClient = client instanceof OWebClient ? (OWebClient) client : null;
        try {
            super.setWebViewClient(client);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void destroy() {
        // Same cancellation as in setWebViewClient, and the reference is cleared so later page
        // events cannot reach the old callback.
        if (this.mClient != null) {
            this.mClient.cancel();
            this.removeCallbacks(mClient);
            this.mClient = null;
        }
        try {
            super.setWebViewClient(null);
        } catch (Exception e) {
            Timber.e(e);
        }
        try {
            this.stopLoading();
            this.getSettings().setJavaScriptEnabled(false);
        } catch (Exception e) {
            Timber.e(e);
        }
        try {
            // Removes any interfaces registered under these two names before the view is
            // destroyed.
            this.removeJavascriptInterface("mWebViewImageListener");
            this.removeJavascriptInterface("contact");
        } catch (Exception e) {
            Timber.e(e);
        }
        this.removeAllViewsInLayout();
        this.removeAllViews();
        try {
            super.destroy();
        } catch (Exception e) {
            Timber.e(e, "OWebView destroy failed");
        }
    }

    /**
     * Serves as both the page client and the Runnable posted as the load timeout; mDone makes
     * whichever of the two arrives first the only one that fires the callback.
     */
    private static class OWebClient extends WebViewClient implements Runnable {

        private Runnable mFinishCallback;
        private String mUrl;
        /**
         * Reset on every page start, so a redirect or a second load can fire the callback again.
         */
        private boolean mDone = false;
        private WebView mHost;
        private boolean mJump = true;

        OWebClient(Runnable finishCallback) {
            this.mFinishCallback = finishCallback;
        }

        OWebClient(Runnable finishCallback, String url) {
            this.mFinishCallback = finishCallback;
            this.mUrl = url;
        }

        OWebClient(Runnable finishCallback, boolean show) {
            this.mFinishCallback = finishCallback;
            this.mJump = show;
        }

        /**
         * Setting mDone and clearing the callback makes a later timeout or onPageFinished a no-op
         * even if removeCallbacks misses it.
         */
        void cancel() {
            mDone = true;
            mFinishCallback = null;
            if (mHost != null) {
                mHost.removeCallbacks(OWebClient.this);
                mHost = null;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Remembered so cancel can remove the posted timeout from this host.
            mHost = view;
            // Example: the page starts at 0 s and finishes at 1 s, so run fires the callback and
            // the 2.8 s timeout then finds mDone true; if the page never finishes, the timeout
            // fires it instead.
            mDone = false;
            // 超时后也回调完成
            view.postDelayed(this, 2800L);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Called directly instead of posted; the pending timeout stays queued but sees mDone
            // and does nothing.
            run();
        }

        @Override
        public synchronized void run() {
            if (!mDone) {
                mDone = true;
                if (mFinishCallback != null) {
                    try {
                        mFinishCallback.run();
                    } catch (Exception e) {
                        Timber.e(e, "OWebView finish callback failed");
                    }
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.e("执行了网址----" + url);
            if (url != null && url.startsWith("http://dyywds/")) {
                Intent intent = new Intent(view.getContext(), DrugDetailActivity.class);
                intent.putExtra("param", url.substring(14));
                view.getContext().startActivity(intent);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Timber.e("----" + error.getUrl());
            // Cancelling refuses the page when its certificate fails validation instead of
            // proceeding with it.
            handler.cancel(); //默认的处理方式，WebView变成空白页
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Passes straight through; no request is intercepted.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Legacy string overload, also a pass-through.
            return super.shouldInterceptRequest(view, url);
        }

    }

}
