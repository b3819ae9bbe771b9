/*
 * Displays a web page in a WebView, addressed by the app URL, a fixed hash route and the token
 * from the "settings" preferences. onCreateView inflates the layout and calls init, which
 * configures JavaScript, file access, DOM storage, app cache and mixed content, clears the cache
 * and then loads the page.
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

public class ResultsFragment extends Fragment {

    WebView chengji;
    View view;
    String url = Constant.getAppUrl() + "/#/score?token=";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_results, null);
        init();
        return view;
    }

    private void init() {
        SharedPreferences sh = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        chengji = (WebView) view.findViewById(R.id.chengji);
        //获取WebSettings对象
        WebSettings st = chengji.getSettings();
        //设置WebView-JavaScript-Enabled-启用
        st.setJavaScriptEnabled(true);
        st.setJavaScriptCanOpenWindowsAutomatically(true);
        st.setAllowFileAccess(true);
        st.setDomStorageEnabled(true);
        st.setAppCacheEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {// 适配5.0不允许http和https混合使用情况
            st.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //清除缓存
        chengji.clearCache(true);
        // A missing token yields the default null, which string concatenation turns into the text
        // null in the URL.
        String token = sh.getString("token", null);
        chengji.loadUrl(url + token);
        Log.d("成绩碎片","成绩碎片"+url);
    }
  /**
   * Sends the back press to the host activity rather than stepping back through the WebView
   * history.
   */
  public   void BackPressed() {
        getActivity().onBackPressed();
    }
}
