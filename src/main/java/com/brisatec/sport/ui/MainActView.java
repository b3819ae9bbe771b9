/*
 * Main activity view type that extends BaseView and adds no methods.
 */
package com.brisatec.sport.ui;

import com.brisatec.sport.ui.base.BaseView;

public interface MainActView extends BaseView {
}
