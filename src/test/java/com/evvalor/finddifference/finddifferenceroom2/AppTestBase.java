package com.evvalor.finddifference.finddifferenceroom2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app from its launcher activity and follows the intents it sends, as a player would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static int players;

    @Before
    public void host() {
        // The device's part: media that plays. A fresh audio singleton for each run of the app.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            players++;
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        ReflectionHelpers.setStaticField(ControllerAudio.class, "instance", null);
    }

    static ControllerData data() {
        return new ControllerData(RuntimeEnvironment.getApplication());
    }

    static ActivityStart start() {
        return Robolectric.buildActivity(ActivityStart.class).setup().get();
    }

    /** The activity that {@code from} started last, created from its intent and brought to the front. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static ActivityLevels levels() {
        ActivityStart start = start();
        start.findViewById(R.id.iv_lavels).performClick();
        return follow(start, ActivityLevels.class).get();
    }

    /** Taps a level in the grid and opens the game it starts, its window focused. */
    static ActivityController<ActivityGame> game(ActivityLevels levels, int position) {
        GridView grid = levels.findViewById(R.id.gridView);
        grid.performItemClick(null, position, position);
        ActivityController<ActivityGame> game = follow(levels, ActivityGame.class);
        game.windowFocusChanged(true);
        idle(0);
        return game;
    }

    /** A tap on the lower picture. */
    static void touch(ActivityGame game, float x, float y) {
        game.findViewById(R.id.imageB).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    static ObjectLevel level(ActivityGame game) {
        return ReflectionHelpers.getField(game, "level");
    }

    /** Taps every difference not found yet, then waits for the game over screen. */
    static void findAll(ActivityGame game) {
        ObjectLevel level = level(game);
        for (int i = 0; i < level.getDiffs(); i++) {
            ObjectDifference diff = level.getDifference(i);
            if (!diff.getFinded()) touch(game, diff.getX(), diff.getY());
        }
        idle(2000);
    }

    /** Hands the game's result back to the level grid that started it. */
    static void returnTo(ActivityLevels levels, ActivityGame game) {
        shadowOf(levels).receiveResult(game.getIntent(), shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
