/*
 * Loads a web page into a WebView from the app URL, a fixed hash route and the token stored under
 * "token" in the "settings" preferences. onCreateView inflates the layout and runs init, which
 * sets up JavaScript, DOM storage and mixed-content handling before loading.
 */
package com.brisatec.sport.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brisatec.sport.R;
import com.brisatec.sport.config.Constant;

public class ManagementFragment extends Fragment {

    WebView wvManagement;
    View view;
    String url = Constant.getAppUrl() + "/#/courseList?token=";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_management, null);
        init();
        return view;
    }

    private void init() {
        SharedPreferences sh = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        wvManagement = (WebView) view.findViewById(R.id.wvManagement);
        //获取WebSettings对象
        WebSettings st = wvManagement.getSettings();
        //设置WebView-JavaScript-Enabled-启用
        st.setJavaScriptEnabled(true);
        st.setJavaScriptCanOpenWindowsAutomatically(true);
        st.setAllowFileAccess(true);
        st.setDomStorageEnabled(true);
        st.setAppCacheEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {// 适配5.0不允许http和https混合使用情况
            st.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Wipes the WebView cache, disk files included, so each new view of this fragment fetches
        // the page from the network rather than a stale copy.
        wvManagement.clearCache(true);
        String token = sh.getString("token", null);
        wvManagement.loadUrl(url + token);
    }

    /**
     * Delegates to the host activity's back handling, so the fragment must still be attached.
     */
    public void BackPressed() {
        getActivity().onBackPressed();
    }
}
