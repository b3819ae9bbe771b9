/*
 * Base fragment that pairs itself with a presenter. onAttach asks the subclass for one and
 * attaches this fragment as its view, and onDetach detaches it again.
 */
package com.brisatec.sport.ui.base;

import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class BaseMVPFragment<V extends BaseView,P extends
        BasePersenter<V>> extends Fragment implements BaseView{
    public P mFragPersenter;
    @Override
    public void onAttach(Context context) {
        mFragPersenter = createPersenter();
        if (mFragPersenter!=null){
            mFragPersenter.attach((V) this);
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        if (mFragPersenter!=null){
            mFragPersenter.detach();
        }
        super.onDetach();
    }

    /**
     * May return null, in which case both lifecycle hooks skip the presenter calls.
     */
    protected abstract P createPersenter();
}
