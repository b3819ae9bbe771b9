/*
 * Shows a web page in a WebView, addressed by the app URL, a fixed hash route and the login token
 * saved in the "settings" preferences. onCreateView inflates the layout and then calls init, so
 * JavaScript, file access, DOM storage, app cache and mixed-content handling are all set before
 * the first load is issued.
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

public class CommunityFragment extends Fragment {

    WebView shequ;
    View view;
    String url = Constant.getAppUrl() + "/#/community?token=";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_community, null);
        init();
        return view;
    }

    private void init() {
        SharedPreferences sh = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        shequ = (WebView) view.findViewById(R.id.shequ);
        //获取WebSettings对象
        WebSettings st = shequ.getSettings();
        //设置WebView-JavaScript-Enabled-启用
        st.setJavaScriptEnabled(true);
        st.setJavaScriptCanOpenWindowsAutomatically(true);
        st.setAllowFileAccess(true);
        st.setDomStorageEnabled(true);
        st.setAppCacheEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {// 适配5.0不允许http和https混合使用情况
            st.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Serves any cached copy, even a stale one, and uses the network only when nothing is
        // cached.
        st.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // With no token saved, the default null is concatenated as the text null at the end of the
        // URL.
        String token = sh.getString("token", null);
        shequ.loadUrl(url + token);
        Log.d("社区碎片","社区碎片"+url);
    }

    /**
     * Passes the back press to the host activity; the WebView's own page history is not consulted.
     */
    public void BackPressed() {
        getActivity().onBackPressed();
    }
}
