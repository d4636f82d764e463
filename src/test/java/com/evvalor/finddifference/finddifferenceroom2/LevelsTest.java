/*
 * Checks the level grid as reached from the start screen. It covers which cells open a game, what
 * each cell shows, how Play and Next pick a level, how game results come back, and the store and
 * feedback prompts around level ten. Saved progress is seeded through ControllerData after a start
 * screen has been set up. Some flags are written straight into the app_internal_data preferences.
 * answer taps a button on the latest alert dialog and drains the main looper, so the dialog or
 * intent it triggers exists before the next check.
 */
package com.evvalor.finddifference.finddifferenceroom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LevelsTest extends AppTestBase {
    /**
     * The app's own package, expected in the store link of the rating prompt.
     */
    private static final String PKG = "com.evvalor.finddifference.finddifferenceroom2";

    private static View cell(ActivityLevels levels, int position) {
        GridView grid = levels.findViewById(R.id.gridView);
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void prefs(String key, boolean value) {
        // commit writes synchronously, so the value is in place when the next activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_internal_data", Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).commit();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    @Test
    public void gridOpensOnlyOpenLevels() {
        ActivityLevels levels = levels();
        GridView grid = levels.findViewById(R.id.gridView);
        assertEquals(10, grid.getAdapter().getCount());
        // Position 1 is level 2, which is locked on fresh data, so tapping it starts nothing.
        grid.performItemClick(null, 1, 1);
        assertNull(shadowOf(levels).getNextStartedActivity());
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(levels).getNextStartedActivityForResult();
        // A started game receives its grid position, the highest open level (1) and the level
        // count (10).
        assertEquals(ActivityLevels.PLAY_LEVEL_REQUEST, started.requestCode);
        assertEquals(0, started.intent.getIntExtra("position", -1));
        assertEquals(1, started.intent.getIntExtra("levelAt", -1));
        assertEquals(10, started.intent.getIntExtra("totalLevels", -1));
    }

    @Test
    public void cellsShowOpenAndLockedLevels() {
        start();
        data().updateLevelData(1, 350, 3);
        ActivityLevels levels = levels();
        View open = cell(levels, 0);
        assertEquals("1", text(open, R.id.tv_level_number));
        assertEquals("Score 350", text(open, R.id.tv_level_score));
        // The delta of 0 requires exactly 3 stars.
        assertEquals(3, ((RatingBar) open.findViewById(R.id.rb_level_rating)).getRating(), 0);
        ImageView picture = open.findViewById(R.id.iv_level_picture);
        assertEquals(R.drawable.level_1c, shadowOf(picture.getDrawable()).getCreatedFromResId());
        View locked = cell(levels, 1);
        assertEquals("Locked", text(locked, R.id.tv_level_score));
        assertEquals(View.GONE, locked.findViewById(R.id.rb_level_rating).getVisibility());
    }

    @Test
    public void nextStartsTheCurrentLevel() {
        ActivityStart start = start();
        start.findViewById(R.id.iv_play).performClick();
        // At level 1, Play only opens the grid
        assertNull(shadowOf(follow(start, ActivityLevels.class).get()).getNextStartedActivity());
        // With levels 2 and 3 open, Play goes straight to position 2, which is level 3, and so
        // does Next.
        data().updateLevelLocked(2);
        data().updateLevelLocked(3);
        start = start();
        start.findViewById(R.id.iv_play).performClick();
        ActivityLevels levels = follow(start, ActivityLevels.class).get();
        assertEquals(2, shadowOf(levels).getNextStartedActivity().getIntExtra("position", -1));
        levels.findViewById(R.id.btnNext).performClick();
        assertEquals(2, shadowOf(levels).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void gameResultsReachTheGrid() {
        ActivityLevels levels = levels();
        ActivityGame game = game(levels, 0).get();
        findAll(game);
        game.findViewById(R.id.btnLevelNext).performClick();
        // The result from Next updates cell 0 to a score of 400, shows level 2 as open with a
        // score of 0, and starts position 1.
        returnTo(levels, game);
        assertEquals("Score 400", text(cell(levels, 0), R.id.tv_level_score));
        assertEquals("Score 0", text(cell(levels, 1), R.id.tv_level_score));
        assertEquals(2, data().getLevelAt());
        // Next was asked for: level 2 starts; lost there, Retry starts it again
        Intent next = shadowOf(levels).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("position", -1));
        ActivityGame second = Robolectric.buildActivity(ActivityGame.class, next).setup().windowFocusChanged(true).get();
        // Losing level 2 and pressing Retry starts position 1 again.
        for (int i = 0; i < 3; i++) touch(second, 1, 1);
        idle(2000);
        second.findViewById(R.id.btnRetry).performClick();
        returnTo(levels, second);
        assertEquals(1, shadowOf(levels).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void lastLevelHidesNextAndSearchesTheStore() {
        start();
        // Level 10 is open and feedback is marked as given, so winning the last level goes
        // straight to a store search instead of a prompt.
        data().updateLevelLocked(10);
        data().setFeedbackFlag();
        ActivityLevels levels = levels();
        ActivityGame game = game(levels, 9).get();
        findAll(game);
        // There is no level after position 9, so Next is hidden on the win screen.
        assertEquals(View.GONE, game.findViewById(R.id.btnLevelNext).getVisibility());
        game.findViewById(R.id.btnBackWin).performClick();
        returnTo(levels, game);
        assertEquals("market://search?q=pub:Sample+Games", shadowOf(levels).getNextStartedActivity().getDataString());
        // With no store app, a toast and no crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        returnTo(levels, game);
        assertEquals("No store app or browser found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackAtLevelTenIsAskedUntilAnswered() {
        start();
        data().updateLevelLocked(10);
        int yes = AlertDialog.BUTTON_POSITIVE, no = AlertDialog.BUTTON_NEGATIVE;
        // Each pair holds the answers to the two prompt dialogs, and the feedback flag is cleared
        // before every pair. A second no gives no intent and a Thank you dialog. Yes then yes
        // opens the app's store page. No then yes opens an email chooser.
        int[][] ways = {{yes, yes}, {yes, no}, {no, yes}, {no, no}};
        for (int[] way : ways) {
            prefs("pref_feedback", false);
            ActivityLevels levels = levels();
            levels.findViewById(R.id.btnNext).performClick();
            // With level 10 open and no feedback yet, Next shows the prompt instead of starting a
            // game.
            assertNull(shadowOf(levels).getNextStartedActivity());
            answer(way[0]);
            answer(way[1]);
            assertTrue(data().getFeedbackFlag());
            Intent sent = shadowOf(levels).getNextStartedActivity();
            if (way[1] == no) {
                assertNull(sent);
                assertEquals("Thank you", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            } else if (way[0] == yes) {
                assertEquals("market://details?id=" + PKG, sent.getDataString());
            } else {
                Intent email = sent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                assertEquals("feedback@games.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            }
        }
        // Answered: the grid no longer asks, and plays
        ActivityLevels levels = levels();
        levels.findViewById(R.id.btnNext).performClick();
        assertEquals(9, shadowOf(levels).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void reviewWithNoStoreNorBrowserShowsAToast() {
        start();
        data().updateLevelLocked(10);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The dialogs are answered without pressing Next, so the prompt is already up once the
        // grid opens.
        levels();
        answer(AlertDialog.BUTTON_POSITIVE);
        answer(AlertDialog.BUTTON_POSITIVE);
        // With neither a store app nor a browser to take the link, a toast is shown.
        assertEquals("No store app or browser found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adLockedFirstLevelAlertsUntilOk() {
        start();
        // A first level marked as ad locked keeps Next disabled until the alert is confirmed.
        prefs("level_1_adlocked", true);
        ActivityLevels levels = levels();
        View next = levels.findViewById(R.id.btnNext);
        assertFalse(next.isEnabled());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(next.isEnabled());
    }
}
