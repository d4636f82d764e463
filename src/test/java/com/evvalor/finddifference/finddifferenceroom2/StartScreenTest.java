/*
 * Robolectric tests of the start screen: defaults saved on first launch, the looping theme, the
 * intents from the play, levels, settings and store buttons, the disclaimer dialog, and the back
 * key leading to the exit screen. Saved data is read through the base class's data() after start()
 * has run.
 */
package com.evvalor.finddifference.finddifferenceroom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class StartScreenTest extends AppTestBase {
    @Test
    public void firstLaunchSavesDefaultsAndLoopsTheTheme() {
        start();
        ControllerData data = data();
        assertFalse(data.getMuteFlag());
        assertTrue(data.getSoundFlag() && data.getMusicFlag() && data.getVibrateFlag());
        assertEquals(10, data.loadLevels().size());
        assertFalse(data.getLevelLocked(1));
        assertTrue(data.getLevelLocked(2));
        assertEquals(1, data.getLevelAt());
        MediaPlayer music = ReflectionHelpers.getField(ControllerAudio.getInstance(), "music");
        assertTrue(music.isPlaying() && music.isLooping());
        // A second launch keeps what was saved
        data.updateLevelLocked(2);
        start();
        assertEquals(2, data.getLevelAt());
    }

    @Test
    public void playLevelsAndSettingsOpenTheirScreens() {
        ActivityStart start = start();
        start.findViewById(R.id.iv_play).performClick();
        // The play intent is checked but not followed: it targets ActivityLevels with next set to
        // true, while the levels button sends no next extra.
        Intent play = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityLevels.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("next", false));
        start.findViewById(R.id.iv_lavels).performClick();
        assertFalse(follow(start, ActivityLevels.class).get().getIntent().hasExtra("next"));
        start.findViewById(R.id.iv_settings).performClick();
        follow(start, ActivitySettings.class);
    }

    @Test
    public void disclaimerShowsItsDialog() {
        start().findViewById(R.id.btnDisclaimer).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Disclaimer", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) lets the posted dismissal run before the dialog is checked.
        idle(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreGamesSearchesTheStore() {
        // Built directly rather than with start() so the controller can later pause the activity.
        ActivityController<ActivityStart> controller = Robolectric.buildActivity(ActivityStart.class).setup();
        ActivityStart start = controller.get();
        start.findViewById(R.id.btnMoreGames).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://search?q=pub:Sample+Games", intent.getDataString());
        // With no store app: a toast, no crash, and leaving the screen still stops the music
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        start.findViewById(R.id.btnMoreGames).performClick();
        assertEquals("No store app or browser found.", ShadowToast.getTextOfLatestToast());
        // Pausing the screen releases the theme player even after the failed store launch.
        controller.pause();
        assertNull(ReflectionHelpers.getField(ControllerAudio.getInstance(), "music"));
    }

    @Test
    public void backClosesIntoTheExitScreen() {
        ActivityStart start = start();
        // Back is consumed (true): the screen finishes, disables its play and settings buttons and
        // starts the exit screen.
        assertTrue(start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(start.isFinishing());
        assertFalse(start.findViewById(R.id.iv_play).isEnabled());
        assertFalse(start.findViewById(R.id.iv_settings).isEnabled());
        assertEquals(Room2_Exit_Screen.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
