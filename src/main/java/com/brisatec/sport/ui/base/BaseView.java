/*
 * Callback a presenter's view implements to receive an error message.
 */
package com.brisatec.sport.ui.base;

public interface BaseView {
    //错误
    void onRespondError(String msg);
}
