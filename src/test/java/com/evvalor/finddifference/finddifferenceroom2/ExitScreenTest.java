/*
 * Drives the exit screen end to end against a local HTTP server, which serves the offer list and
 * logos from stubs/offers. The screen's offers url is pointed at that server through a system
 * property. AsyncTask work is queued on a paused executor, so each test decides when the fetch
 * runs. open reaches the screen the way a player does, by pressing Back on the start activity.
 * loaded then runs the queued fetch and drains the main looper before the grid is read.
 */
package com.evvalor.finddifference.finddifferenceroom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;

import offers.OfferServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The exit screen against the offer service's stand-in, started here on a free loopback port. */
public class ExitScreenTest extends AppTestBase {
    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void service() throws IOException {
        // Port 0 lets the system choose a free port, and the actual port is read back from the
        // server's address.
        server = OfferServer.start(0, Paths.get("stubs/offers"));
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set once for the whole class. aServiceDownOrNotJsonLeavesTheGridEmpty later overwrites
        // the screen's static url field and puts this same address back.
        System.setProperty("offers.url", base + "/apis/userapi.php");
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /**
     * Tasks submitted to this executor wait until runAll. That is what lets
     * listsOtherAppsWithTheirLogos see the progress dialog while the fetch is still pending.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void holdTheFetch() {
        // Must run before any activity starts its fetch, otherwise the task would go to the
        // default executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private static Room2_Exit_Screen open() {
        ActivityStart start = start();
        // Back on the start screen is the way the player reaches the exit screen.
        start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return follow(start, Room2_Exit_Screen.class).get();
    }

    /** Lets the list be fetched off the main thread and bound to the grid. */
    private GridView loaded(Room2_Exit_Screen exit) {
        // runAll performs the network work on the test thread. idle(0) then runs the result
        // handling posted to the main looper, which fills the grid and dismisses the dialog.
        background.runAll();
        idle(0);
        return exit.findViewById(R.id.gv_exit);
    }

    @Test
    public void listsOtherAppsWithTheirLogos() throws InterruptedException {
        Room2_Exit_Screen exit = open();
        // The dialog is already showing as soon as the screen opens, before any fetch has run.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        GridView grid = loaded(exit);
        assertFalse(progress.isShowing());
        assertEquals(3, grid.getAdapter().getCount());
        String[] names = {"Spot the Change", "Hidden Pairs", "Picture Puzzle"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((Difference_RowItem) grid.getAdapter().getItem(i)).getTitle());
        }
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Spot the Change", ((TextView) cell.findViewById(R.id.tv_main_item_name)).getText().toString());
        ImageView logo = cell.findViewById(R.id.iv_logo);
        // Picasso loads it on its own threads and hands it to the main one
        for (int i = 0; i < 200 && logo.getDrawable() == null; i++) {
            // The real sleep gives Picasso's threads time to decode, and idle runs what they
            // posted to the main looper. The loop gives up after 200 rounds, about five seconds,
            // and the assertion below then fails.
            Thread.sleep(25);
            idle(25);
        }
        assertNotNull(logo.getDrawable());
    }

    @Test
    public void aServiceDownOrNotJsonLeavesTheGridEmpty() {
        // Two failure cases. Loopback port 1 normally has no listener, and the logo address
        // answers with image bytes instead of JSON. Both must leave an empty grid and no dialog.
        for (String url : new String[] {"http://127.0.0.1:1/apis/userapi.php", base + "/logos/blue.png"}) {
            ReflectionHelpers.setStaticField(Room2_Exit_Screen.class, "url", url);
            try {
                Room2_Exit_Screen exit = open();
                assertEquals(0, loaded(exit).getAdapter().getCount());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            } finally {
                // The field is static and outlives this test, so it is restored in finally even
                // when an assertion fails.
                ReflectionHelpers.setStaticField(Room2_Exit_Screen.class, "url", base + "/apis/userapi.php");
            }
        }
    }

    @Test
    public void tappingAnAppOpensItsStorePage() {
        Room2_Exit_Screen exit = open();
        GridView grid = loaded(exit);
        // Cell 1 is the app with package com.example.hiddenpairs. Tapping it first tries the
        // market scheme.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals("market://details?id=com.example.hiddenpairs", shadowOf(exit).getNextStartedActivity().getDataString());
        // With no store app, the web page
        String page = "https://play.google.com/store/apps/details?id=com.example.hiddenpairs";
        // A browser is registered for exactly this web intent and nothing is registered for the
        // market one.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        // With checkActivities on, an intent no activity resolves cannot be started. Only the
        // browser registered above can take the click, so the screen falls back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(page, shadowOf(exit).getNextStartedActivity().getDataString());
    }

    @Test
    public void noReturnsYesGoesHomeAndBackStays() {
        Room2_Exit_Screen exit = open();
        loaded(exit);
        // Back is ignored on this screen, and the activity keeps running.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());
        // No finishes and returns to ActivityStart. Yes finishes and sends a home-category intent.
        exit.findViewById(R.id.tv_no).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(ActivityStart.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        // The first screen has finished, so a new one is opened for the Yes case.
        exit = open();
        loaded(exit);
        exit.findViewById(R.id.tv_yes).performClick();
        assertTrue(exit.isFinishing());
        assertTrue(shadowOf(exit).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
