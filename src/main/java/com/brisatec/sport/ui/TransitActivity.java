/*
 * Displays the activity_transit layout; onCreate only inflates it and adds no behavior of its own.
 */
package com.brisatec.sport.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.brisatec.sport.R;

public class TransitActivity extends Activity {

    ImageView imageview;
    String dateJson=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit);
    }
}
