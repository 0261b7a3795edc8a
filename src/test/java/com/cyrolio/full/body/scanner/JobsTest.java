/*
 * Robolectric tests that drive the scanner app's screens. Each test starts the launch activity
 * through StartApp, acts on views, then moves the main looper's clock with idle so the app's
 * delayed steps run. Results are read from shadows: toasts, the next started intent, MediaPlayer
 * state and the latest dialog. scanToResult chains a long press, a 5000 ms wait and a start of the
 * captured intent. The rate and more tests call noStoreApp between two clicks so the second click
 * meets a package manager that checks intents.
 */
package com.cyrolio.full.body.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

/** One test a job, each started from the app's launch intent. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * The application under test; noStoreApp configures its shadow and package manager, and tests
     * read its strings and package name.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task posted to the main looper within the next millis of simulated time, so
     * delayed app steps fire without real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ScannerActivity launch() throws Exception {
        return (ScannerActivity) StartApp.launch();
    }

    /**
     * Does a full scan and builds the screen it leads to: after the long press and 5000 ms, the
     * scanner has started its next activity, and that captured intent is set up as a new activity
     * through StartApp.start.
     */
    private static ActivityController<? extends Activity> scanToResult() throws Exception {
        ScannerActivity scanner = launch();
        scanner.Fingerprint.performLongClick();
        idle(5000);
        return StartApp.start(shadowOf(scanner).getNextStartedActivity());
    }

    /**
     * A back press on the scan screen opens the dialog; getLatestDialog returns the most recently
     * shown one, so the caller gets it without a view lookup.
     */
    private static Dialog openDialog(ScannerActivity scanner) {
        scanner.onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    /** Where no store app takes the market: intents, checked intents throw; a browser takes http. */
    private void noStoreApp() {
        // With checkActivities on, starting an intent that no registered activity resolves throws,
        // so market: intents fail and only the http store URL, resolved to the browser entry
        // below, can start.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName())), browser);
    }

    @Test
    public void launchShowsFingerprintHintAndBanner() throws Exception {
        ScannerActivity scanner = launch();
        assertTrue((scanner.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, scanner.Fingerprint.getVisibility());
        assertEquals(View.GONE, scanner.Line.getVisibility());
        assertEquals("Tap and hold to start scanning", ShadowToast.getTextOfLatestToast());
        // Another toast follows within 1000 ms of launch, so the count rises by exactly one.
        int shown = ShadowToast.shownToastCount();
        idle(1000);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        RelativeLayout layout = scanner.findViewById(R.id.mainLayout);
        // The banner is added after the layout's other children, so it is the last child.
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
        assertTrue(scanner.onCreateOptionsMenu(new RoboMenu(scanner)));
    }

    @Test
    public void longPressScansThenOpensResult() throws Exception {
        ScannerActivity scanner = launch();
        // A plain click must not scan: after 5000 ms the line stays hidden and nothing is started.
        scanner.Fingerprint.performClick();
        idle(5000);
        assertEquals(View.GONE, scanner.Line.getVisibility());
        assertNull(shadowOf(scanner).getNextStartedActivity());

        scanner.Fingerprint.performLongClick();
        assertEquals(View.VISIBLE, scanner.Line.getVisibility());
        assertEquals(scanner.animTranslate, scanner.Line.getAnimation());
        assertTrue(scanner.mp.isPlaying());
        // The long press cancels the hint toast, and no new toast is shown during the 5000 ms
        // scan.
        assertTrue(shadowOf(scanner.toast).isCancelled());
        int shown = ShadowToast.shownToastCount();
        idle(5000);
        assertEquals(shown, ShadowToast.shownToastCount());
        assertFalse(scanner.mp.isPlaying());
        // By then the sound has stopped, SecondActivity has been started and the scanner is
        // finishing.
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void resultShowsRandomImageAndPopup() throws Exception {
        SecondActivity result = (SecondActivity) scanToResult().get();
        assertEquals(app.getString(R.string.wait_scan), ShadowToast.getTextOfLatestToast());
        assertEquals(result.animTranslate, result.bigLine.getAnimation());
        assertTrue(result.mp.isPlaying());
        // 5500 ms passes the result screen's delay; the background then comes from the resource
        // images[imageId], and the popup shows the defect text.
        idle(5500);
        assertFalse(result.mp.isPlaying());
        assertEquals(result.images[result.imageId],
                shadowOf(result.mainLayout.getBackground()).getCreatedFromResId());
        assertTrue(result.pw.isShowing());
        assertEquals("Scan complete: defect found", ((TextView) result.input).getText().toString());
    }

    @Test
    public void backOnResultOpensFreshScanScreen() throws Exception {
        // The controller is kept so the test can drive the result screen through pause, stop and
        // destroy afterwards.
        ActivityController<? extends Activity> controller = scanToResult();
        SecondActivity result = (SecondActivity) controller.get();
        result.onBackPressed();
        assertFalse(result.mp.isPlaying());
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(result.isFinishing());
        // Back within the scan delay: once the screen is gone, no popup is shown on it.
        controller.pause().stop().destroy();
        idle(5500);
        assertNull(result.pw);
    }

    @Test
    public void backOnScanScreenOpensDialogWhetherOrNotScanning() throws Exception {
        // Same checks in two passes, each with a fresh launch: idle, and mid-scan after a long
        // press, where the back press must also stop the sound.
        for (boolean scanning : new boolean[] {false, true}) {
            ScannerActivity scanner = launch();
            if (scanning) {
                scanner.Fingerprint.performLongClick();
            }
            Dialog dialog = openDialog(scanner);
            assertFalse(scanner.mp.isPlaying());
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getTitle());
            assertEquals("Rate", ((Button) dialog.findViewById(R.id.btrating)).getText().toString());
            assertEquals("More", ((Button) dialog.findViewById(R.id.btmore)).getText().toString());
            assertEquals("Exit", ((Button) dialog.findViewById(R.id.btquit)).getText().toString());
            // No toast appears in the next 1000 ms while the dialog is open.
            int shown = ShadowToast.shownToastCount();
            idle(1000);
            assertEquals(shown, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void rateOpensStorePageOrWebPage() throws Exception {
        ScannerActivity scanner = launch();
        View rate = openDialog(scanner).findViewById(R.id.btrating);
        // The first click uses the default resolver, which lets the market URL start; after
        // noStoreApp the same button falls back to the http page.
        rate.performClick();
        assertEquals("market://details?id=com.cyrolio.full.body.scanner",
                shadowOf(scanner).getNextStartedActivity().getDataString());
        noStoreApp();
        rate.performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.cyrolio.full.body.scanner",
                shadowOf(scanner).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreOpensStoreSearchOrSaysNotFound() throws Exception {
        ScannerActivity scanner = launch();
        View more = openDialog(scanner).findViewById(R.id.btmore);
        more.performClick();
        assertEquals("market://search?q=pub:Sample+Developer",
                shadowOf(scanner).getNextStartedActivity().getDataString());
        noStoreApp();
        // With no store app, More starts nothing and says Not Found in a toast instead.
        more.performClick();
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertEquals("Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitFinishesAndEndsProcessWithStatusZero() throws Exception {
        ScannerActivity scanner = launch();
        View exit = openDialog(scanner).findViewById(R.id.btquit);
        // One-element array so the anonymous manager can record the exit code; -1 stays if
        // checkExit never runs.
        int[] status = {-1};
        // checkPermission allows everything so only exit is caught; checkExit records the code and
        // throws, so System.exit inside the click surfaces as a SecurityException instead of
        // ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            assertThrows(SecurityException.class, exit::performClick);
        } finally {
            // Reset in finally so later tests run with no security manager even if the assertion
            // fails.
            System.setSecurityManager(null);
        }
        // Because the exception stops the click handler at the exit call, isFinishing being true
        // shows that finish ran before the exit with status 0.
        assertTrue(scanner.isFinishing());
        assertEquals(0, status[0]);
    }
}
