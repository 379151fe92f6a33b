package com.veltetor;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import javax.microedition.khronos.opengles.GL10;

/**
 * The start (mvn test -Dtest=Start): launches MainActivity in Robolectric with the stand-ins,
 * plays the device's GL thread (a 1080x1920 surface, three frames), pauses, resumes with a new
 * surface, presses back, and prints what the engine received.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        MainRenderer renderer = activity.getView().getRenderer();
        GL10 gl = DeviceGL.create();

        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 1080, 1920);
        for (int frame = 0; frame < 3; frame++) {
            renderer.onDrawFrame(gl);
        }

        controller.pause();
        controller.resume();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 1080, 1920);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        System.out.println("The engine received:");
        for (String call : ShadowJniBridge.calls) {
            System.out.println("  " + call);
        }
    }
}
