/*
 * Declares a listener type with no methods; MainActPersenter implements it.
 */
package com.brisatec.sport.ui;

public interface MainActModelListener {
}
