/*
 * Drives MainActivity and its renderer by hand and checks the exact sequence of engine calls at
 * launch, through pause, resume and back, and at destroy. It also checks which config enables
 * logging and that a render flush swaps buffers once.
 */
package com.veltetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import org.junit.Test;

import javax.microedition.khronos.egl.EGLContext;

/** Launch, lifecycle, logging and render flush. */
public class AppTest extends AppTestBase {

    private void assertCalls(String... expected) {
        // Compares the whole record in order, then clears it so the next check sees only new
        // calls.
        assertArrayEquals(ShadowJniBridge.calls.toString(), expected, ShadowJniBridge.calls.toArray());
        ShadowJniBridge.calls.clear();
    }

    @Test
    public void launchLoadsOnceThenInitsAndTicks() {
        RelativeLayout layout = (RelativeLayout) activity.getView().getParent();
        // The GL view sits in a RelativeLayout that is itself placed in the activity's content
        // view.
        assertSame(activity.findViewById(android.R.id.content), layout.getParent());
        assertSame(activity, MainActivity.getInstance());

        MainRenderer renderer = activity.getView().getRenderer();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 1920, 1080);
        // A 1920 by 1080 surface is reported as 1080 1920, the same as the 1080 by 1920 surface
        // later, and only this first surface also loads the game.
        assertCalls("setSurfaceSize 1080 1920", "loadGame");
        assertFalse(renderer.isGameInitialized());

        // The first frame inits the game and the second ticks it; the later surface change only
        // resizes, with no second load.
        renderer.onDrawFrame(gl);
        renderer.onDrawFrame(gl);
        renderer.onSurfaceChanged(gl, 1080, 1920);
        assertTrue(renderer.isGameInitialized());
        assertCalls("initGame", "tickGame", "setSurfaceSize 1080 1920");
    }

    @Test
    public void lifecycleEventsOnlyOnceInitialized() {
        controller.pause().resume();
        activity.onBackPressed();
        // Before the game is initialized, pause, resume and back send nothing.
        assertCalls();

        startGame();
        ShadowJniBridge.calls.clear();
        controller.pause();
        // Pause drops the GL context before sending event 0; the next surface change restores it,
        // and only that first one does.
        assertCalls("destroyOpenGLContext", "onEvent 0");
        controller.resume();
        assertCalls("onEvent 1");
        activity.getView().getRenderer().onSurfaceChanged(gl, 1080, 1920);
        activity.getView().getRenderer().onSurfaceChanged(gl, 1080, 1920);
        assertCalls("restoreOpenGLContext", "setSurfaceSize 1080 1920", "setSurfaceSize 1080 1920");
        activity.onBackPressed();
        assertCalls("onEvent 2");
        // Back is passed to the game as event 2 instead of finishing the activity.
        assertFalse(activity.isFinishing());

        assertTrue(exits(new Runnable() {
            public void run() {
                controller.pause().stop().destroy();
            }
        }));
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void loggingOnlyWithDebugConfig() {
        // Only the exact string DEBUG enables logging; lower case does not.
        bridge.initBridge("debug");
        JniBridge.LOG("a");
        assertCalls();

        bridge.initBridge("DEBUG");
        assertTrue(JniBridge.isDebug());
        JniBridge.LOG("a");
        JniBridge.WARNING("b");
        JniBridge.ERROR("c");
        assertCalls("nativeLog a", "nativeWarning b", "nativeError c");

        bridge.initBridge("RELEASE");
        JniBridge.ERROR("d");
        // Outside DEBUG even errors are not forwarded.
        assertCalls();
    }

    @Test
    public void renderFlushSwapsBuffers() {
        int swaps = EGLContext.swaps.get();
        bridge.Render_flush();
        assertEquals(swaps + 1, EGLContext.swaps.get());
    }
}
