/*
 * Keeps a presenter's view behind a WeakReference, so the presenter does not hold the view in
 * memory; attach and detach bracket that link.
 */
package com.brisatec.sport.ui.base;

import java.lang.ref.WeakReference;

public abstract class BasePersenter<T extends BaseView> {
    public WeakReference<T> mActView;

    /**
     * Returns null once the view is collected; before attach or after detach, mActView is null and
     * this throws.
     */
    protected T getView(){
        return mActView.get();
    }

    public boolean isViewAttached(){
        return mActView != null&& mActView.get()!=null;
    };

    public void attach(T view){
        // A second attach without a detach in between keeps the first view.
        if (mActView==null){
            mActView= new WeakReference<>(view);
        }
    };

    public void detach(){
        if (mActView!=null){
            mActView.clear();
            mActView=null;
        }
    };
}
