/*
 * Robolectric tests for APORate: the rate dialog's text and buttons, how many calls
 * askForRateAfterTimes stays quiet, the thirty-day window of isRated, and the store intents with
 * their web fallback. setUp gives each test a fresh activity and APORate; dialogs are read through
 * ShadowAlertDialog and started activities through the activity's shadow.
 */
package com.daldavel.apponly_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class APORateTest {

    private Activity mActivity;
    private APORate mRate;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mRate = new APORate(mActivity);
    }

    /**
     * Pops the oldest started activity not yet read, so each call consumes one intent; it throws
     * NullPointerException when nothing was started.
     */
    private String nextStartedUrl() {
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the click posted to the main looper, such as the dismissal, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateItNowOpensOwnStorePage() {
        mRate.showRateDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Me", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("If you enjoy this game"));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.valdatro.simplepiano.piano", nextStartedUrl());
        assertTrue(mRate.isRated());
    }

    /**
     * The zh qualifier switches the resource locale, so the title comes from the Chinese strings.
     */
    @Test
    @Config(qualifiers = "zh")
    public void rateDialogSpeaksChinese() {
        new APORate(mActivity).showRateDialog();
        assertEquals("邀请评价", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void askForRateIsQuietNTimesThenAsksAndCountsAgain() {
        // Two rounds check that the count restarts once the dialog shows: with 3, calls one to
        // three stay quiet and the fourth shows it.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 3; i++) {
                mRate.askForRateAfterTimes(3);
                assertNull(ShadowAlertDialog.getLatestAlertDialog());
            }
            mRate.askForRateAfterTimes(3);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // Declining closes the dialog and opens no store page.
            click(dialog, AlertDialog.BUTTON_NEGATIVE);
            assertFalse(dialog.isShowing());
            assertNull(shadowOf(mActivity).getNextStartedActivity());
            // reset clears the latest-dialog record, so the next round's assertNull sees only
            // dialogs shown after it.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void ratedOnlyForThirtyDaysAfterStorePage() {
        assertFalse(mRate.isRated());
        mRate.openRateView();
        assertTrue(mRate.isRated());
        // 31 × 24 × 60 × 60 × 1000 = 2,678,400,000 ms; the L suffix keeps this above int's
        // 2,147,483,647 limit from overflowing.
        long days31 = 31L * 24 * 60 * 60 * 1000;
        // Backdating the saved RateTime, rather than moving the clock, puts the rating outside the
        // thirty-day window.
        mActivity.getSharedPreferences("apponly-lib", Context.MODE_PRIVATE).edit()
                .putLong("RateTime", System.currentTimeMillis() - days31).commit();
        assertFalse(mRate.isRated());
    }

    @Test
    public void storePagesOpenMarketIntents() {
        mRate.openAppListView();
        assertEquals("market://search?q=pub:Sample+Studio", nextStartedUrl());
        mRate.openAppView("com.other.app");
        assertEquals("market://details?id=com.other.app", nextStartedUrl());
    }

    @Test
    public void storePagesFallBackToWebWithoutStoreApp() {
        shadowOf(mActivity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager pm = shadowOf(mActivity.getPackageManager());
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, filter);

        mRate.openAppView("com.other.app");
        assertEquals("http://appvendor.example/interface/game/detail/?id=com.other.app&sdkver=10&lang=en", nextStartedUrl());
        mRate.openAppListView();
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", nextStartedUrl());
    }
}
