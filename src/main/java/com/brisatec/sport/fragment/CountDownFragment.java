/*
 * Runs a start countdown in which a label steps once per second through 3, 2, 1 and 0, playing a
 * sound on each step, then hides the overlay and tells the host MainActivity the countdown is
 * over. init starts the ticker once on a pool thread. After that the runnable reposts itself on a
 * main-looper Handler, and each run sends one message that the same Handler turns into a single
 * step.
 */
package com.brisatec.sport.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisatec.sport.R;
import com.brisatec.sport.config.Constant;
import com.brisatec.sport.ui.MainActivity;
import com.brisatec.sport.utils.SoundPlayUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CountDownFragment extends Fragment {
/**
 * Ticks left. It starts at 4 and is never reset, so each fragment instance counts down only once.
 */
private int cont=4;
    public interface ICallBack {
        void SendMessageValue(String strValue);
    }

    TextView stopwatch;
    RelativeLayout ye;
    boolean isLoaded=false;
ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    View view;
MainActivity mains;
private int music;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.stopwatch_fragment, container, false);
        init();
        return view;
    }
    /**
     * Sends the tick message before reposting itself. When the message is handled on the main
     * thread, the next run is therefore already queued, and removeCallbacks in the final tick can
     * cancel it.
     */
    Runnable runRunnable = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            runHandle.sendMessage(message);
            runHandle.postDelayed(runRunnable, 1000);
        }
    };
    /*处理倒计时*/
    private Handler runHandle = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ticks one to four take cont from 4 to 3, 2, 1 and 0, each playing that step's sound.
            // The fifth tick finds cont at 0 and runs the else branch to finish.
            if (cont > 0) {
                cont--;
                stopwatch.setText(""+cont);
if(cont==3){
    SoundPlayUtils.play(Constant.SOUND_START_1);
}
                if(cont==2){
                    SoundPlayUtils.play(Constant.SOUND_START_2);
                }
                if(cont==1){
                    SoundPlayUtils.play(Constant.SOUND_START_3);
                }
                if(cont==0){
                    SoundPlayUtils.play(Constant.SOUND_START_4);
                }
            }else {
                ye.setVisibility(View.GONE);
                runHandle.removeCallbacks(runRunnable);
                mains.countDownComplete();

                Log.d("测试10","startHandler--倒计时结束1");
            }
        }
    };
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }


    /*
     * Deprecated in API 23
     * Use onAttachToContext instead
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /*
     * Called when the fragment attaches to the context
     */
    protected void onAttachToContext(Context context) {
        // The host must be a MainActivity or this cast throws. mains must be set before the fifth
        // tick calls countDownComplete.
        mains = (MainActivity) getActivity();
    }
    private void init() {
        stopwatch = (TextView) view.findViewById(R.id.stopwatch);
        ye = (RelativeLayout) view.findViewById(R.id.ye);

        cachedThreadPool.execute(runRunnable);

    }
}
