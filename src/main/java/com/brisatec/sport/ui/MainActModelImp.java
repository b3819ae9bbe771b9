/*
 * Implements MainActModel with an empty class that holds no state.
 */
package com.brisatec.sport.ui;

public class MainActModelImp implements MainActModel {
}
