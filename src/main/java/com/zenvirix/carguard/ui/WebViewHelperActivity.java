/*
 * Shows a web page in a WebView, titled by the "title" extra. The "url" extra gives the address;
 * without it, the address comes from SettingApi by the "helper_id" extra. Back first steps through
 * the page history. Every finish reports RESULT_OK, which NewSplashActivity relies on to continue
 * to MainActivity.
 */
package com.zenvirix.carguard.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.ui.HHBaseWebViewActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.base.setting.SettingApi;

/**
 * 网页显示帮助页面
 *
 */
public class WebViewHelperActivity extends HHBaseWebViewActivity {
    private WebView webView;
    private String pageUrl;

    @Override
    public void finish() {
        // Every close path, including back, reports RESULT_OK, so a caller cannot tell how the
        // page was left.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public boolean initOnCreate() {
        setPageTitle(getIntent().getStringExtra("title"));
        pageUrl = getIntent().getStringExtra("url");
        // Without a url the load state is not set to success here; loadHelperContent, run from
        // onPageLoad, is what fills pageUrl from "helper_id".
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        changeLoadState(LoadState.SUCCESS);
        return true;
    }

    @Override
    public void onPageLoad() {
        loadHelperContent();
    }

    @Override
    public View initContentView() {
        View view = View.inflate(getPageContext(), R.layout.activity_webview_help, null);
        webView = getViewByID(view, R.id.wv_helper);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initValues() {
        loadWebViewUrl(webView, pageUrl);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onBackPressed() {
        // Walks back through the page history before closing.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }


    private void loadHelperContent() {
        final String helperId = getIntent().getStringExtra("helper_id");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = SettingApi.getExplainUrl(helperId);
                int code = JsonUtils.parseCode(json);
                if (code == 100) {
                    // pageUrl is replaced only on code 100.
                    pageUrl = JsonUtils.getNestedString(json, "result", "link_url");
                }

                Message msg = getNewHandlerMessage();
                msg.what = 0;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        if (msg.what == 0) {
            // Any code other than 100, whether -1 or another value, shows the failed state.
            switch (msg.arg1) {
                case 100:
                    changeLoadState(LoadState.SUCCESS);
                    break;
                case -1:
                    changeLoadState(LoadState.FAILED);
                    break;
                default:
                    changeLoadState(LoadState.FAILED);
                    break;
            }


        }

    }

}
