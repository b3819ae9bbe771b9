/*
 * Shows one web page in a WebView. Its URL is the app URL plus a hash route with a fixed articleId
 * parameter and the token kept in the "settings" preferences. onCreateView inflates the layout and
 * runs init, which sets up the WebView before issuing the load.
 */
package com.brisatec.sport.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brisatec.sport.R;
import com.brisatec.sport.config.Constant;

public class RuleFragment extends Fragment {

    WebView ruleWeb;
    View view;
    String url = Constant.getAppUrl() + "/#/article?articleId=3&token=";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rule, null);
        init();
        return view;
    }

    private void init() {
        SharedPreferences sh = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        ruleWeb = (WebView) view.findViewById(R.id.ruleWeb);
        //获取WebSettings对象
        WebSettings st = ruleWeb.getSettings();
        //设置WebView-JavaScript-Enabled-启用
        st.setJavaScriptEnabled(true);
        st.setJavaScriptCanOpenWindowsAutomatically(true);
        st.setAllowFileAccess(true);
        st.setDomStorageEnabled(true);
        st.setAppCacheEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {// 适配5.0不允许http和https混合使用情况
            st.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Uses any cached copy, even an expired one, and goes to the network only when nothing is
        // cached. Unlike the fragments that clear their cache first, this one can show stale
        // content.
        st.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // With no token saved, the URL ends in the text null.
        String token = sh.getString("token", null);
        ruleWeb.loadUrl(url + token);
        Log.d("规则碎片","规则碎片"+url);
    }
}
