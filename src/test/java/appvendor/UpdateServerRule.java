package appvendor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Runs the update server stand-in on a free loopback port, with the JVM's HTTPS proxy pointed at it. */
public class UpdateServerRule extends ExternalResource {

    private UpdateServer mServer;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system pick a free port; getPort() reports the one chosen.
        mServer = new UpdateServer(0, UpdateServer.loadCatalogue("stubs/catalogue.properties"));
        // Only HTTPS traffic goes through the proxy; plain http URLs still connect directly.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(mServer.getPort()));
    }

    @Override
    protected void after() {
        stop();
        // Cleared so that later tests without this rule connect directly.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    public void stop() {
        mServer.stop();
    }

    /** Waits for the update check's answer to reach the main looper, runs it, and returns the dialog shown. */
    public static AlertDialog awaitAnswer() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // This waits at most 400 × 25 ms = 10 s, and stops early once the main looper has queued
        // work or a dialog exists.
        for (int i = 0; i < 400 && looper.isIdle() && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(25);
        }
        // Runs the queued answer so its dialog is shown. If nothing arrived in time, this returns
        // null.
        looper.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
