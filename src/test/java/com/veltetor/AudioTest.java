/*
 * Plays sounds and music through the bridge's handle calls and checks, on Robolectric's SoundPool
 * and MediaPlayer shadows, what reached the players. Each test first loads before any archive is
 * open and gets handle 0, then opens the archive with File_open and loads its first 5 bytes.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Sounds and music: the archive's first 5 bytes stand for a sound or a track. */
public class AudioTest extends AppTestBase {

    /**
     * Reads a private field by reflection so the test can reach the SoundPool and cache file
     * behind a handle.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void soundPlaysWithItsSettingsAndDeletes() throws Exception {
        bridge.initBridge("DEBUG");
        // No archive is open yet, so no cache file can be made and the load returns handle 0.
        assertEquals(0, bridge.Sound_load(0, 5, 2));

        bridge.File_open("archive.dat", 0, 1);
        int sound = bridge.Sound_load(0, 5, 2);
        assertNotEquals(0, sound);
        // These settings come before play, so with no stream yet they are only stored, and play
        // applies them to the stream it starts.
        bridge.Sound_setVolume(sound, 0.5f);
        bridge.Sound_setLooping(sound, true);
        bridge.Sound_setPitch(sound, 1.5f);
        bridge.Sound_play(sound);
        assertTrue(bridge.Sound_isPlaying(sound));
        assertEquals(0.5f, bridge.Sound_getVolume(sound), 0f);

        Object data = ObjectArray.get(sound);
        ShadowSoundPool pool = shadowOf((SoundPool) field(data, "m_pool"));
        List<ShadowSoundPool.Playback> playbacks = pool.getPathPlaybacks(((File) field(data, "m_file")).getPath());
        assertEquals(1, playbacks.size());
        assertEquals(0.5f, playbacks.get(0).leftVolume, 0f);
        // Looping reaches the pool as loop -1, which repeats until stop.
        assertEquals(-1, playbacks.get(0).loop);
        assertEquals(1.5f, playbacks.get(0).rate, 0f);

        bridge.Sound_stop(sound);
        assertFalse(bridge.Sound_isPlaying(sound));
        bridge.Sound_delete(sound);
        // On the second delete the handle holds no object; the bridge reports one
        // NullPointerException error and the test goes on.
        bridge.Sound_delete(sound);
        assertEquals(1, calls("nativeError NullPointerException on Sound_delete").size());
    }

    @Test
    public void musicPlaysPausesAndFollowsTheApp() throws Exception {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every data source gets a 10 second duration, so prepare succeeds and a seek to 2000 ms
        // is in range.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public MediaInfo get(DataSource source) {
                return new MediaInfo(10000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        // This failed load still creates a MediaPlayer before it fails, so it is players[0] and
        // players[1] belongs to the playing track.
        assertEquals(0, bridge.Music_load(0, 5));

        bridge.File_open("archive.dat", 0, 1);
        int playing = bridge.Music_load(0, 5);
        int paused = bridge.Music_load(0, 5);
        ShadowMediaPlayer player = shadowOf(players.get(1));

        bridge.Music_play(playing);
        bridge.Music_setVolume(playing, 0.25f);
        bridge.Music_setPositionMillisec(playing, 2000);
        // The main looper's queue is run before the player's volume and position are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.25f, player.getLeftVolume(), 0f);
        assertEquals(2000, player.getCurrentPositionRaw());
        bridge.Music_play(paused);
        bridge.Music_pause(paused, true);
        assertFalse(bridge.Music_isPlaying(paused));

        // Pause stops only the track that was playing; the track the game already paused is not
        // recorded, so resume leaves it paused until the game resumes it.
        controller.pause();
        assertFalse(bridge.Music_isPlaying(playing));
        controller.resume();
        assertTrue(bridge.Music_isPlaying(playing));
        assertFalse(bridge.Music_isPlaying(paused));
        bridge.Music_pause(paused, false);
        assertTrue(bridge.Music_isPlaying(paused));

        bridge.Music_stop(playing);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bridge.Music_isPlaying(playing));
        // Stop rewinds to 0 as well as pausing.
        assertEquals(0, player.getCurrentPositionRaw());
        bridge.Music_delete(playing);
        // Delete releases the player, which puts it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        bridge.Music_delete(playing);
    }
}
