/*
 * Login screen that hands the server's reply back to the caller. A click disables the button and
 * runs the request on a pooled worker thread. The outcome, either the reply or the error text,
 * goes as a Message to a handler on the main looper, which sets the result and finishes the
 * activity.
 */
package com.brisatec.sport.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brisatec.sport.R;
import com.brisatec.sport.config.Constant;
import com.brisatec.sport.httpClient.RequestManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 登录界面：把账号和密码提交给服务器，原样把回复交回 MainActivity（结果码 200，"result"），
 * 由 MainActivity 判断 sysCode 并保存 token。
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Runs the blocking request off the main thread, where Android forbids network access.
     */
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    EditText etAccount, etPassword;
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Disabled so a second click cannot start a second request; it is never re-enabled because
        // the screen always finishes.
        btnLogin.setEnabled(false);
        cachedThreadPool.execute(loginRunnable);
    }

    /**
     * 登录请求。请求出错时把错误说明交回，MainActivity 解析不了它，会提示 001 并重新打开登录。
     */
    Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            try {
                // Form fields for RequestManager.requestPostBySyn, which URL-encodes each entry.
                Map<String, String> respMap = new ArrayMap<>();
                // Only the account is trimmed; the password is sent exactly as typed.
                respMap.put("account", etAccount.getText().toString().trim());
                respMap.put("password", etPassword.getText().toString());
                String url = Constant.getApiUrl() + Constant.login;
                Log.d("接口", "loginRunnable--url：" + url);
                // The EditText contents are read here on the worker thread, after the click.
                data.putString("result", RequestManager.getInstance(getApplicationContext()).requestPostBySyn(url, respMap));
            } catch (Exception ex) {
                // Exceptions from requestPostBySyn carry a readable message, which goes back in
                // place of a reply.
                data.putString("result", ex.getMessage());
            }
            msg.setData(data);
            // Hands the outcome to the main thread, since setResult and finish belong on the UI
            // thread.
            loginHandler.sendMessage(msg);
        }
    };

    /**
     * Bound to the main looper explicitly, so it works wherever the handler is constructed.
     */
    private Handler loginHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            intent.putExtra("result", msg.getData().getString("result"));
            // The same result code is used for success and failure; the caller tells them apart by
            // parsing "result".
            setResult(Constant.RESULT_CODE_LOGIN, intent);
            finish();
        }
    };
}
