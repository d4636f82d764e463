/*
 * Robolectric tests of the settings screen. They check each toggle's effect on the shared
 * ControllerAudio theme player and sound clicks, that choices survive into a freshly built
 * settings activity and a game, and that the reset confirmation flow restores level progress while
 * leaving the sound and vibrate choices alone. Every test reaches the screen through the start
 * screen.
 */
package com.evvalor.finddifference.finddifferenceroom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends AppTestBase {
    /**
     * Clicks the settings icon on a new start screen and follows the activity it launched, so each
     * call builds its own start screen first.
     */
    private static ActivitySettings settings() {
        ActivityStart start = start();
        start.findViewById(R.id.iv_settings).performClick();
        return follow(start, ActivitySettings.class).get();
    }

    /**
     * Reads ControllerAudio's private theme player by reflection; a null result is how the tests
     * see that the music was released.
     */
    private static MediaPlayer music() {
        return ReflectionHelpers.getField(ControllerAudio.getInstance(), "music");
    }

    @Test
    public void togglesSaveAndTakeEffect() {
        ActivitySettings settings = settings();
        ToggleButton mute = settings.findViewById(R.id.btnMuteAll);
        ToggleButton music = settings.findViewById(R.id.btnMuteMusic);
        ToggleButton sound = settings.findViewById(R.id.btnMuteSound);
        ToggleButton vibrate = settings.findViewById(R.id.btnVibrate);
        assertFalse(mute.isChecked());
        assertTrue(music.isChecked() && sound.isChecked() && vibrate.isChecked());
        // The player is captured before muting because the volume checks must read this same
        // instance; after music is toggled off, music() returns null.
        MediaPlayer theme = music();
        // Muting drops the theme to volume 0 rather than stopping it, and greys out the music and
        // sound toggles.
        mute.performClick();
        assertEquals(0f, shadowOf(theme).getLeftVolume(), 0);
        assertFalse(music.isEnabled() || sound.isEnabled());
        mute.performClick();
        assertEquals(1f, shadowOf(theme).getLeftVolume(), 0);
        // Music off releases the player and saves false; turning it back on makes a new player
        // that is already playing.
        music.performClick();
        assertNull(music());
        assertFalse(data().getMusicFlag());
        music.performClick();
        assertTrue(music().isPlaying());
        sound.performClick();
        // With sound off, playClick must leave the base class's players count unchanged.
        int before = players;
        ControllerAudio.getInstance().playClick();
        assertEquals(before, players);
        vibrate.performClick();
        // Mute is left on here, so the reopened screen below should show it checked.
        mute.performClick();
        // Opened again, the toggles show what was saved
        settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertTrue(((ToggleButton) settings.findViewById(R.id.btnMuteAll)).isChecked());
        assertFalse(((ToggleButton) settings.findViewById(R.id.btnMuteSound)).isChecked());
        assertFalse(((ToggleButton) settings.findViewById(R.id.btnVibrate)).isChecked());
        // The music toggle stays disabled because the saved mute flag is on.
        assertFalse(settings.findViewById(R.id.btnMuteMusic).isEnabled());
        // A miss in the game no longer vibrates
        ActivityGame game = game(levels(), 0).get();
        touch(game, 1, 1);
        assertEquals(0, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void resetAsksThenResetsLevelsAndKeepsSettings() {
        // On fresh data the reset button starts out disabled.
        assertFalse(settings().findViewById(R.id.btnReset).isEnabled());
        ControllerData data = data();
        data.updateLevelData(1, 400, 5);
        data.updateLevelLocked(2);
        data.setVibrateFlag(false);
        ActivitySettings settings = settings();
        View ask = settings.findViewById(R.id.resetAsk);
        settings.findViewById(R.id.btnReset).performClick();
        assertEquals(View.VISIBLE, ask.getVisibility());
        // Cancelling only hides the question; the unlocked level 2 is still the current level.
        settings.findViewById(R.id.btnResetCancel).performClick();
        assertEquals(View.GONE, ask.getVisibility());
        assertEquals(2, data.getLevelAt());
        settings.findViewById(R.id.btnReset).performClick();
        // After confirming, progress returns to level 1 with level 2 locked and zero score and
        // rating, all 10 levels remain, and the vibrate flag set before the reset stays false.
        settings.findViewById(R.id.btnResetConfirm).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.resetAck).getVisibility());
        assertFalse(settings.findViewById(R.id.btnReset).isEnabled());
        assertEquals(1, data.getLevelAt());
        assertTrue(data.getLevelLocked(2));
        assertEquals(0, data.getLevelScore(1) + data.getLevelRating(1));
        assertEquals(10, data.loadLevels().size());
        assertFalse(data.getVibrateFlag());
        assertTrue(data.getMusicFlag() && data.getSoundFlag());
    }
}
