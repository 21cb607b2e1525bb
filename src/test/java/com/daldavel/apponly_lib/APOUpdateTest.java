/*
 * Robolectric tests for APOUpdate against the local server that UpdateServerRule starts. A newer
 * catalogue version shows an update dialog whose positive button opens the store page. When the
 * app is up to date or the server cannot be reached, a dialog appears only when runUpdate(true)
 * asks for one. awaitAnswer waits for the check's result to reach the main looper before the
 * dialog is read.
 */
package com.daldavel.apponly_lib;

import static appvendor.UpdateServerRule.awaitAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import appvendor.UpdateServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APOUpdateTest {

    @Rule
    public UpdateServerRule mServer = new UpdateServerRule();

    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void newerVersionShowsUpdateDialogThatOpensDownload() throws Exception {
        APOUpdate update = new APOUpdate(mActivity);
        // Starts at 0 on a fresh activity and must be above 0 once the update button is used.
        assertEquals(0, update.getLastUpdateTime());
        update.runUpdate();
        AlertDialog dialog = awaitAnswer();
        assertEquals("Update Available", shadowOf(dialog).getTitle().toString());
        assertEquals("Simple Piano 2.0: more instruments and a metronome.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.valdatro.simplepiano.piano", intent.getDataString());
        assertTrue(update.getLastUpdateTime() > 0);
    }

    @Test
    public void noNewerVersionIsSaidOnlyWhenAsked() throws Exception {
        // Raising the installed versionCode to 2 relies on the catalogue's version not exceeding
        // 2, so the server reports no update and the unforced check shows nothing.
        shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName()).versionCode = 2;
        new APOUpdate(mActivity).runUpdate();
        assertNull(awaitAnswer());
        new APOUpdate(mActivity).runUpdate(true);
        assertEquals("You have the latest version.", shadowOf(awaitAnswer()).getMessage().toString());
    }

    @Test
    public void noAnswerCountsAsNoUpdate() throws Exception {
        // With no server the check gets no answer; forced, it still says the app is current, and
        // no update time is stored.
        mServer.stop();
        APOUpdate update = new APOUpdate(mActivity);
        update.runUpdate(true);
        assertEquals("You have the latest version.", shadowOf(awaitAnswer()).getMessage().toString());
        assertEquals(0, update.getLastUpdateTime());
    }
}
