package com.veltetor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Launches MainActivity as the device does, with the engine stand-in's records cleared and
 * logging off.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected JniBridge bridge = JniBridge.getInstance();
    protected GL10 gl = DeviceGL.create();

    @Before
    public void launch() {
        ShadowJniBridge.calls.clear();
        bridge.initBridge("");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Plays the GL thread up to a running game: a surface, then the frame that inits it. */
    protected void startGame() {
        activity.getView().getRenderer().onSurfaceChanged(gl, 1080, 1920);
        activity.getView().getRenderer().onDrawFrame(gl);
    }

    protected static List<String> calls(String name) {
        List<String> found = new ArrayList<String>();
        synchronized (ShadowJniBridge.calls) {
            for (String call : ShadowJniBridge.calls) {
                if (call.startsWith(name)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /** Runs the UI thread's queue until the engine received the call, for at most 5 seconds. */
    protected static void await(String call) throws InterruptedException {
        for (int i = 0; i < 500 && !ShadowJniBridge.calls.contains(call); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(call + " in " + ShadowJniBridge.calls, ShadowJniBridge.calls.contains(call));
    }

    /** Runs what calls System.exit, and tells whether it asked to exit with 0. */
    protected static boolean exits(Runnable run) {
        final int[] status = { -1 };
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            run.run();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0] == 0;
    }
}
