package com.veltetor;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * A music track played by a MediaPlayer straight from the archive, at its position in the
 * archive's asset.
 */
public class MusicData {

    private MediaPlayer m_player;
    private boolean     m_paused;

    /**
     * Returns null when the archive is not open or the player can't prepare the data.
     */
    public static MusicData load(long dataPosition, long dataSize) {
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor afd = MainActivity.getInstance().getAssetFileDescriptor();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset() + dataPosition, dataSize);
            player.prepare();
        } catch (Exception e) {
            JniBridge.ERROR("Music_load: " + e.toString());
            player.release();
            return null;
        }

        return new MusicData(player);
    }

    private MusicData(MediaPlayer player) {
        m_player = player;
        m_paused = false;
    }

    public void play() {
        m_paused = false;
        m_player.start();
    }

    /**
     * Stops and rewinds, so a later play starts from the beginning.
     */
    public void stop() {
        if (m_player.isPlaying()) {
            m_player.pause();
        }
        m_paused = false;
        m_player.seekTo(0);
    }

    /**
     * pause(false) resumes only music that pause(true) paused.
     */
    public void pause(boolean pause) {
        if (pause && m_player.isPlaying()) {
            m_player.pause();
            m_paused = true;
        } else if (!pause && m_paused) {
            m_player.start();
            m_paused = false;
        }
    }

    public boolean isPlaying() {
        return m_player.isPlaying();
    }

    public void setVolume(float volume) {
        m_player.setVolume(volume, volume);
    }

    public void setPositionMillisec(int position) {
        m_player.seekTo(position);
    }

    public void unload() {
        m_player.release();
    }
}
