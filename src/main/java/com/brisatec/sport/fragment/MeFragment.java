/*
 * Shows a web page in a WebView and watches it for a logout signal. init clears stored cookies,
 * configures the WebView, loads the page with the saved token and installs a client that keeps
 * every link inside the view. After each page finishes, the page's appLogout() function is run.
 * Its JSON-encoded result goes to appLogout, which unwraps it and passes the text on to
 * MainActivity.appLogoutFragment.
 */
package com.brisatec.sport.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisatec.sport.R;
import com.brisatec.sport.config.Constant;
import com.brisatec.sport.ui.MainActivity;

public class MeFragment extends Fragment {
    WebView wode;
    View view;
    String url = Constant.getAppUrl() + "/#/mine?token=";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_me, null);
        init();
        return view;
    }

    private void init() {

        SharedPreferences sh = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        wode = (WebView) view.findViewById(R.id.wode);
        CookieManager cookieManager = CookieManager.getInstance();
        // Removing both session and persistent cookies means the page starts without cookies left
        // from an earlier session.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(wode, true);
        }
        //获取WebSettings对象
        WebSettings st = wode.getSettings();
        //设置WebView-JavaScript-Enabled-启用
        st.setJavaScriptEnabled(true);
        st.setJavaScriptCanOpenWindowsAutomatically(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            st.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String token = sh.getString("token", null);
        wode.loadUrl(url + token);
        Log.d("我的碎片","我的碎片"+url);
        wode.setWebChromeClient(new WebChromeClient() {
        });

        wode.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 默认处理：证书错误时取消加载
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page load, so appLogout can receive a result many
                // times during one visit.
                wode.evaluateJavascript("javascript:appLogout()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.d("测试2","onPageFinished--value:"+value);
                     appLogout(value);
                    }
                });
                super.onPageFinished(view, url);
            }
        });
    }
  public  void appLogout(String result) {

        // evaluateJavascript reports an undefined or null result as the text null, which is
        // skipped here. A string result arrives JSON-quoted: if the page returns ok, result is
        // "ok" with its quotes, and removing backslashes and then the first and last characters
        // leaves ok.
        if(result!=null&&!result.equals("null")){

        String value=result.replace("\\","");
        String value1=value.substring(1,value.length()-1);
        Log.d("测试2","appLogout--result:"+value1);
            ((MainActivity) getActivity()).appLogoutFragment(value1);
        }

    }
    public void BackPressed() {
        getActivity().onBackPressed();
    }
}
