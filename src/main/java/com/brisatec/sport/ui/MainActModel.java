/*
 * Declares the main activity's model type, which has no members.
 */
package com.brisatec.sport.ui;

public interface
MainActModel {
}
