/*
 * Each creation starts an update check, then the rate prompt, which the tests expect on the fourth
 * start.
 */
package com.valdatro.simplepiano.piano;

import android.app.Activity;
import android.os.Bundle;

import com.daldavel.apponly_lib.APORate;
import com.daldavel.apponly_lib.APOUpdate;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new APOUpdate(this).runUpdate();
        new APORate(this).askForRateAfterTimes(3);
    }
}
