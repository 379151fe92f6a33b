package com.veltetor;

import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;

/**
 * A SoundData played by its own SoundPool, from a copy of the archive bytes in the cache folder.
 * Volume, looping and pitch are kept and applied to the stream that play starts.
 */
public class SoundDataSoundPool extends SoundData {

    private SoundPool m_pool;
    private File      m_file;
    private int       m_soundId;
    private int       m_streamId;
    private float     m_volume;
    private boolean   m_looping;
    private float     m_pitch;

    /**
     * Returns null when the archive data or the sound can't be had.
     */
    public static SoundData load(long dataPosition, long dataSize, int channelCount) {
        File file = MainActivity.getInstance().createFileFromArchive(dataPosition, dataSize);
        if (file == null) {
            return null;
        }

        SoundPool pool = new SoundPool(channelCount, AudioManager.STREAM_MUSIC, 0);
        int soundId = pool.load(file.getPath(), 1);
        if (soundId == 0) {
            JniBridge.ERROR("Sound_load: SoundPool can't load " + file.getPath());
            pool.release();
            file.delete();
            return null;
        }

        return new SoundDataSoundPool(pool, file, soundId);
    }

    private SoundDataSoundPool(SoundPool pool, File file, int soundId) {
        m_pool = pool;
        m_file = file;
        m_soundId = soundId;
        m_streamId = 0;
        m_volume = 1f;
        m_looping = false;
        m_pitch = 1f;
    }

    public void play() {
        // Loop -1 repeats until stop.
        m_streamId = m_pool.play(m_soundId, m_volume, m_volume, 1, m_looping ? -1 : 0, m_pitch);
    }

    public void stop() {
        if (m_streamId != 0) {
            m_pool.stop(m_streamId);
            m_streamId = 0;
        }
    }

    /**
     * SoundPool can't tell when a stream ends: a sound counts as playing from play until stop.
     */
    public boolean isPlaying() {
        return (m_streamId != 0);
    }

    public float getVolume() {
        return (m_volume);
    }

    public void setVolume(float volume) {
        m_volume = volume;
        if (m_streamId != 0) {
            m_pool.setVolume(m_streamId, volume, volume);
        }
    }

    public void setLooping(boolean looping) {
        m_looping = looping;
        if (m_streamId != 0) {
            m_pool.setLoop(m_streamId, looping ? -1 : 0);
        }
    }

    public void setPitch(float pitch) {
        m_pitch = pitch;
        if (m_streamId != 0) {
            m_pool.setRate(m_streamId, pitch);
        }
    }

    public void unload() {
        stop();
        m_pool.unload(m_soundId);
        m_pool.release();
        m_file.delete();
    }
}
