package com.veltetor;

/**
 * A sound effect as the native game drives it through JniBridge's Sound_ calls.
 */
public abstract class SoundData {

    public abstract void play();
    public abstract void stop();
    public abstract boolean isPlaying();

    public abstract float getVolume();
    public abstract void setVolume(float volume);
    public abstract void setLooping(boolean looping);
    public abstract void setPitch(float pitch);

    public abstract void unload();
}
