package com.valdatro.simplepiano.piano;

import static appvendor.UpdateServerRule.awaitAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import appvendor.UpdateServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public UpdateServerRule mServer = new UpdateServerRule();

    @Test
    public void startChecksForUpdateAndAsksForRateAfterFewStarts() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog update = awaitAnswer();
        assertEquals("Simple Piano 2.0: more instruments and a metronome.", shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(update.isShowing());

        // Stopping the server silences later update checks, so any new dialog can only be the rate
        // prompt.
        mServer.stop();
        for (int i = 0; i < 2; i++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Rate Me", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
