package com.veltetor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles of the Java objects the native game holds (sounds and music). Handles count up from 1,
 * since 0 tells the native side a load failed. The engine calls from the GL thread and the
 * activity from the UI thread, so every method is synchronized.
 */
public class ObjectArray {

    private static HashMap<Integer, Object> s_objects = new HashMap<Integer, Object>();
    private static int                      s_nextHandle = 1;
    // The music that onAppPause paused, and that onAppResume starts again
    private static ArrayList<MusicData>     s_pausedMusic = new ArrayList<MusicData>();

    public static synchronized void init() {
        s_objects.clear();
        s_pausedMusic.clear();
        s_nextHandle = 1;
    }

    public static synchronized int add(Object object) {
        int handle = s_nextHandle;
        s_nextHandle = (s_nextHandle < Integer.MAX_VALUE ? s_nextHandle + 1 : 1);
        s_objects.put(handle, object);
        return handle;
    }

    public static synchronized Object get(int handle) {
        return s_objects.get(handle);
    }

    /**
     * Returns the object, or null when the handle holds none.
     */
    public static synchronized Object remove(int handle) {
        Object object = s_objects.remove(handle);
        s_pausedMusic.remove(object);
        return object;
    }

    public static synchronized void onAppPause() {
        for (Object object : s_objects.values()) {
            if (object instanceof MusicData && ((MusicData) object).isPlaying()) {
                ((MusicData) object).pause(true);
                s_pausedMusic.add((MusicData) object);
            }
        }
    }

    public static synchronized void onAppResume() {
        for (MusicData music : s_pausedMusic) {
            music.pause(false);
        }
        s_pausedMusic.clear();
    }
}
