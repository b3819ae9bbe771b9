package com.brisatec.sport.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Activity side of the MVP pair, the twin of BaseMVPFragment: the presenter is created and
 * attached in onCreate and detached in onDestroy. It sets no content view, so subclasses may still
 * request window features after super.onCreate.
 */
public abstract class BaseMVPActivity<V extends BaseView, P extends
        BasePersenter<V>> extends FragmentActivity implements BaseView {
    public P mActPersenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActPersenter = createPersenter();
        if (mActPersenter != null) {
            mActPersenter.attach((V) this);
        }
    }

    @Override
    protected void onDestroy() {
        if (mActPersenter != null) {
            mActPersenter.detach();
        }
        super.onDestroy();
    }

    protected abstract P createPersenter();

    //错误
    @Override
    public void onRespondError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
