/*
 * Plays level games through the real UI path. Each play starts at ActivityStart, opens the level
 * grid and taps a cell, then checks labels, drawables, saved data and result intents. Time moves
 * only when the main looper is idled, so the countdown, the miss animation and the win or lose
 * masks advance exactly by the amounts given. Level state is read and set through ActivityGame's
 * private level field. Misses are taps at (1, 1), a point these tests rely on holding no
 * difference.
 */
package com.evvalor.finddifference.finddifferenceroom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class GameTest extends AppTestBase {
    private static ActivityGame play(int position) {
        return game(levels(), position).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static int lives(ActivityGame game) {
        // Lives are read from the drawable resource the sprite was created from: sprite_lives_2
        // after one miss and sprite_lives_0 after three.
        return shadowOf(((ImageView) game.findViewById(R.id.spriteLives)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingShowsTheLevelAndStartsTheClockASecondLater() {
        ActivityGame game = play(0);
        assertEquals("Level 1", text(game, R.id.labelLevel));
        assertEquals("Score 0", text(game, R.id.labelScore));
        assertEquals("0/4", text(game, R.id.labelStatus));
        assertEquals("3", text(game, R.id.btnHint));
        assertEquals(View.VISIBLE, shown(game, R.id.gameportView));
        WidgetDifferenceView image = game.findViewById(R.id.imageA);
        // The picture is shrunk to fit the screen, and level coordinates are multiplied by this
        // factor. For example, difference 0 at x 100 in the 960-wide picture is stored as
        // (int)(100 * scale).
        double scale = image.getScale();
        assertTrue(scale > 0 && scale < 1);
        assertEquals((int) (960 * scale), image.getViewWidth());
        assertEquals((int) (100 * scale), level(game).getDifference(0).getX());
        // The clock starts about a second after opening. At 900 ms it still reads 03:00, and by
        // 1200 ms one tick has taken it to 02:59.
        idle(900);
        assertEquals("03:00", text(game, R.id.labelClock));
        idle(300);
        assertEquals("02:59", text(game, R.id.labelClock));
    }

    @Test
    public void findingEveryDifferenceWins() {
        ActivityGame game = play(0);
        ObjectDifference first = level(game).getDifference(0);
        // A tap at a difference's stored, already scaled, coordinates finds it for 100 points.
        touch(game, first.getX(), first.getY());
        assertEquals("1/4", text(game, R.id.labelStatus));
        assertEquals("Score 100", text(game, R.id.labelScore));
        assertTrue(first.getFinded());
        findAll(game);
        assertEquals(View.VISIBLE, shown(game, R.id.winMask));
        // Four finds at 100 each make 400.
        assertEquals("Score 400", text(game, R.id.labelScore));
        // Best result saved, a perfect level rated 5, the next level opened
        ControllerData data = data();
        // A win with no miss and no hint saves the score, a rating of 5, level 2 unlocked and
        // levelAt moved to 2.
        assertEquals(400, data.getLevelScore(1));
        assertEquals(5, data.getLevelRating(1));
        assertFalse(data.getLevelLocked(2));
        assertEquals(2, data.getLevelAt());
        // Next finishes with RESULT_OK and the playNext and unlocked extras, which the grid reads
        // to start the following level.
        game.findViewById(R.id.btnLevelNext).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        assertTrue(shadowOf(game).getResultIntent().getBooleanExtra("playNext", false));
        assertTrue(shadowOf(game).getResultIntent().getBooleanExtra("unlocked", false));
    }

    @Test
    public void aWorseReplayKeepsTheBestResultAndBackReturns() {
        start();
        // With 400 and 5 stars already saved, a full replay must not replace them, and its result
        // carries no updated extra.
        data().updateLevelData(1, 400, 5);
        ActivityGame game = play(0);
        findAll(game);
        game.findViewById(R.id.btnBackWin).performClick();
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        assertFalse(shadowOf(game).getResultIntent().hasExtra("updated"));
        assertEquals(400, data().getLevelScore(1));
    }

    @Test
    public void missesCostLivesAndTheThirdLoses() {
        ActivityGame game = play(0);
        ObjectDifference first = level(game).getDifference(0);
        touch(game, first.getX(), first.getY());
        // A miss after one find drops the score from 100 to 50, takes a life and vibrates for 500
        // ms. It also sets the picture's drawAction to 1, which returns to 0 within 1.5 s.
        touch(game, 1, 1);
        assertEquals(R.drawable.sprite_lives_2, lives(game));
        assertEquals("Score 50", text(game, R.id.labelScore));
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        WidgetDifferenceView image = game.findViewById(R.id.imageA);
        assertEquals(1, (int) ReflectionHelpers.getField(image, "drawAction"));
        idle(1500);
        assertEquals(0, (int) ReflectionHelpers.getField(image, "drawAction"));
        // Two more misses use up the lives, and the lose mask appears after the 2 s idle instead
        // of the win mask.
        touch(game, 1, 1);
        touch(game, 1, 1);
        assertEquals(R.drawable.sprite_lives_0, lives(game));
        idle(2000);
        assertEquals(View.VISIBLE, shown(game, R.id.loseMask));
        assertEquals(View.GONE, shown(game, R.id.winMask));
    }

    @Test
    public void hintsFindForLessUntilNoneAreLeft() {
        ActivityGame game = play(0);
        // A hint finds one difference for 34 points instead of 100 and spends one of the three
        // hints shown on the button.
        game.findViewById(R.id.btnHint).performClick();
        assertEquals("1/4", text(game, R.id.labelStatus));
        assertEquals("Score 34", text(game, R.id.labelScore));
        assertEquals("2", text(game, R.id.btnHint));
        game.findViewById(R.id.btnHint).performClick();
        // After the third hint, 3 of 4 differences are found and the button is disabled.
        game.findViewById(R.id.btnHint).performClick();
        assertEquals("3/4", text(game, R.id.labelStatus));
        assertFalse(game.findViewById(R.id.btnHint).isEnabled());
    }

    /** Pause, then resume with this much time left. */
    private static void resumeWith(ActivityGame game, long millis) {
        // The countdown is stopped while paused, so time set here is where the resumed clock
        // starts.
        game.findViewById(R.id.btnPause).performClick();
        level(game).setTimeC(millis);
        game.findViewById(R.id.btnPause).performClick();
    }

    @Test
    public void theClockHurriesThenLoses() {
        ActivityGame game = play(0);
        ImageView sprite = game.findViewById(R.id.spriteClock);
        TextView clock = game.findViewById(R.id.labelClock);
        idle(1000);
        // With 31 s left, 900 ms later the sprite is still the normal one. After 300 ms more, the
        // text colour and sprite show hurry.
        resumeWith(game, 31_000);
        idle(900);
        assertEquals(R.drawable.sprite_clock, shadowOf(sprite.getDrawable()).getCreatedFromResId());
        idle(300);
        assertEquals(game.getResources().getColor(R.color.hurry), clock.getCurrentTextColor());
        assertEquals(R.drawable.sprite_clock_hurry, shadowOf(sprite.getDrawable()).getCreatedFromResId());
        // Progress past 150 000 fits a bar that counts elapsed time out of the three minutes: 180
        // 000 - 31 000 plus about 1 200 ms of running is 150 200.
        assertTrue(((ProgressBar) game.findViewById(R.id.progressBar)).getProgress() >= 150_000);
        // With 300 ms left, 2 s is enough for the clock to reach 00:00 and the lose mask to show.
        resumeWith(game, 300);
        idle(2000);
        assertEquals("00:00", clock.getText().toString());
        assertEquals(View.VISIBLE, shown(game, R.id.loseMask));
    }

    @Test
    public void pauseStopsTheClockAndLeavingPauses() {
        ActivityController<ActivityGame> controller = game(levels(), 0);
        ActivityGame game = controller.get();
        // After three seconds of play, pausing hides the play area and freezes the clock text
        // through five more seconds.
        idle(3000);
        game.findViewById(R.id.btnPause).performClick();
        String paused = text(game, R.id.labelClock);
        assertEquals(View.GONE, shown(game, R.id.gameportView));
        assertEquals(View.VISIBLE, shown(game, R.id.pauseMask));
        idle(5000);
        assertEquals(paused, text(game, R.id.labelClock));
        game.findViewById(R.id.btnPause).performClick();
        assertEquals(View.GONE, shown(game, R.id.pauseMask));
        idle(1100);
        assertNotEquals(paused, text(game, R.id.labelClock));
        // When the activity itself is paused, the game pauses too: the mask shows and the toggle
        // is checked.
        controller.pause();
        assertEquals(View.VISIBLE, shown(game, R.id.pauseMask));
        assertTrue(((ToggleButton) game.findViewById(R.id.btnPause)).isChecked());
    }

    @Test
    public void soundButtonMutesAndIsSaved() {
        ActivityGame game = play(0);
        // Mute reaches both the audio singleton and saved data. AppTestBase clears the singleton
        // before each test, so the flag does not carry over between tests.
        game.findViewById(R.id.btnSound).performClick();
        assertTrue(ControllerAudio.getInstance().getMuteFlag());
        assertTrue(data().getMuteFlag());
        game.findViewById(R.id.btnSound).performClick();
        assertFalse(data().getMuteFlag());
    }

    @Test
    public void pictureInfoShowsADashForEmptyFields() {
        ActivityGame game = play(0);
        game.findViewById(R.id.btnInfo).performClick();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Level 1's info shows its source, name and a url.
        assertTrue(message, message.startsWith("From: Placeholder art\n\nName: Colour field 1\n\nURL: https://"));
        // Level 3 is unlocked so that position 2 can be played. Its empty info fields are each
        // shown as a dash.
        data().updateLevelLocked(3);
        game = play(2);
        game.findViewById(R.id.btnInfo).performClick();
        assertEquals("From: -\n\nName: -\n\nURL: -",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void afterALossRetryFollowsTheAdAndBackCloses() {
        ActivityGame game = play(0);
        // Three misses lose the level, and the 2 s idle lets the lose screen appear.
        for (int i = 0; i < 3; i++) touch(game, 1, 1);
        idle(2000);
        // Retry finishes with RESULT_OK and retry set, which the grid uses to start the same level
        // again.
        game.findViewById(R.id.btnRetry).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        assertTrue(shadowOf(game).getResultIntent().getBooleanExtra("retry", false));
        assertTrue(game.isFinishing());
        game = play(0);
        for (int i = 0; i < 3; i++) touch(game, 1, 1);
        idle(2000);
        // Back from the lose screen finishes with RESULT_CANCELED.
        game.findViewById(R.id.btnBackLose).performClick();
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(game).getResultCode());
    }
}
