/*
 * A login-aware in-app browser screen. onCreate reads the target URL and auto-login flag from the
 * intent, configures the WebView and toolbar buttons, and hands the first load to
 * loadWithAutoLogin. Every navigation then passes through the custom WebViewClient. It first
 * checks for a registration result, which ends the activity with that result. Next it sends
 * non-http schemes to other apps, then unwraps the autologin prefix, and otherwise reloads with
 * the auth header. currentUrl tracks the last address seen, for the open-in-system button.
 */
package com.obmevio.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.widget.view.RoundView;

import app.login2.LocalAccountStore;
import api.ApiClient;
import base.BaseConstraintActivity;
import app.util.Logger;

import java.util.HashMap;

public class MyWebViewActivity extends BaseConstraintActivity {
    String url;
    boolean autoLogin;
    /**
     * Last URL requested or navigated to. The open-in-system button reopens it outside the app.
     */
    String currentUrl;
    private RoundView rootView;


    /**
     * Starts the screen without waiting for a result. Callers that need the registration result
     * should launch createIntent for a result instead.
     */
    public static void start(Context context, String url, boolean autoLogin) {
        context.startActivity(createIntent(context, url, autoLogin));
    }

    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickClose(View view) {
        finish();
    }

    public void onClickLeft(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void onClickRight(View view) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears every WebView cookie before the first page loads, so a session depends only on
        // the header sent by loadUrlWithHeaders.
        CookieManager.getInstance().removeAllCookie();
        webView = findViewById(R.id.webView);
        rootView = findViewById(R.id.webViewRoot);
        url = getIntent().getStringExtra("url");
        autoLogin = getIntent().getBooleanExtra("needAutoLogin", false);
        // The assignment inside the call seeds currentUrl with the intent URL before any
        // navigation happens.
        Logger.log(currentUrl = url, autoLogin);
        rootView.setRadius(10);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log(url);
                currentUrl = url;
                // A URL that LocalAccountStore can parse as a registration result finishes the
                // activity here. No further routing applies to it.
                if (handleResultUrl(url)) {
                    return false;
                }
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing component and selector leaves the system to resolve the intent
                        // from the URI alone. Failures, such as no app handling the scheme, are
                        // logged, and the WebView still reports the URL as handled.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Throwable e) {
                        Logger.log(e.getMessage());
                        e.printStackTrace();
                    }
                    return true;
                }
                // A link carrying this prefix has the wrapped address after it. The address is
                // loaded through the auto-login path with autoLogin forced on, whatever the intent
                // flag said.
                if (url.contains("https://autologin/?url=")) {
                    loadWithAutoLogin(url.replace("https://autologin/?url=", ""), true);
                    return true;
                }
                // hasLogin is false here, so the reload sends the auth header with an empty value.
                loadUrlWithHeaders(view, url, false);
                return false;
            }
        });
        // Removes the "; wv" token from the default user agent, so pages receive the string
        // without that marker.
        final String userAgent = webView.getSettings().getUserAgentString().replace("; wv", "");
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        // Uses any cached copy, even an expired one, before going to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        findViewById(R.id.arrow_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLeft(view);
            }
        });
        findViewById(R.id.arrow_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickRight(view);
            }
        });
        findViewById(R.id.open_in_system).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to open until a URL has been set; an empty or null currentUrl is
                // ignored.
                if (TextUtils.isEmpty(currentUrl)) return;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(currentUrl));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);
            }
        });
        findViewById(R.id.x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickClose(view);
            }
        });
        loadWithAutoLogin(url, autoLogin);
    }

    /**
     * Returns true only when parseRegisterUri produced an intent. That intent becomes the
     * RESULT_OK data and the activity finishes.
     */
    private boolean handleResultUrl(String url) {
        Intent intent = LocalAccountStore.parseRegisterUri(url);
        if (intent == null) return false;
        setResult(Activity.RESULT_OK, intent);
        finish();
        return true;
    }

    public static Intent createIntent(Context context, String url, boolean autoLogin) {
        Intent intent = new Intent(context, MyWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("needAutoLogin", autoLogin);
        return intent;
    }

    /**
     * Auto-login needs three things: a user context, a non-empty access token and the autoLogin
     * flag. The destination then goes inside a login URL via buildQuery. If the destination equals
     * the CDN's member-center redirect URL, the member center URL is the base; otherwise
     * ApiClient's auto-login URL is. Example: token present and url matching the redirect gives
     * member_center_url followed by "?wg_game_code=…&wg_redirect_url=<encoded url>". In every
     * other case the plain url loads with an empty auth header.
     */
    private void loadWithAutoLogin(String url, boolean autoLogin) {
        if (WGSDK.get().getUserContext() != null && !TextUtils.isEmpty(WGSDK.get().getUserContext().getAccessToken()) &&
                autoLogin) {
            if (WGSDK.get().getCdnResponse() != null && url.equals(WGSDK.get().getCdnResponse().membert_center_redirect_url)) {
                // 会员中心
                this.currentUrl = WGSDK.get().getCdnResponse().member_center_url + buildQuery(url);
            } else {
                this.currentUrl = ApiClient.getInstance().getAutoLoginUrl() + buildQuery(url);
            }

            loadUrlWithHeaders(webView, currentUrl, true);
        } else {
            loadUrlWithHeaders(webView, url, false);
        }
    }

    /**
     * The destination is percent-encoded, so its own "?" and "&" stay inside the wg_redirect_url
     * value rather than splitting the outer query.
     */
    private String buildQuery(String destUrl) {
        return "?wg_game_code=" + WGSDK.get().getGameCode() + "&wg_server_code=" + WGSDK.get().getRelServerCode()
                + "&wg_role_id=" + WGSDK.get().getRoleId() + "&wg_redirect_url=" + Uri.encode(destUrl);
    }

    /**
     * The auth header is always present. It carries the token only when hasLogin is true and the
     * token is non-null, and is an empty string otherwise. Load failures are caught and logged
     * rather than thrown.
     */
    private void loadUrlWithHeaders(WebView view, String url, boolean hasLogin) {
        HashMap<String, String> headers = new HashMap<>();
        if (hasLogin && WGSDK.get().getUserContext().getAccessToken() != null) {
            headers.put("X-GAME-HOURS-AUTH", WGSDK.get().getUserContext().getAccessToken());
        } else {
            headers.put("X-GAME-HOURS-AUTH", "");
        }
        // only header names are logged, the auth token stays out of the log
        Logger.log(url, headers.keySet());
        try {
            view.loadUrl(url, headers);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }
}
