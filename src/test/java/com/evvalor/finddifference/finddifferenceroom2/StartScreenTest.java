package com.evvalor.finddifference.finddifferenceroom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import org.junit.Test;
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
    }
}
