/*
 * Renderer on the GL thread that drives the native game's lifecycle: a surface change sets fixed
 * GL state, restores the native context after a pause, reports the size and loads the game once,
 * then the first frame initializes it and every later frame ticks it. Pausing marks the renderer
 * resumable and destroys the native context. It also uploads archive images as textures and swaps
 * buffers when the native side flushes.
 */
package com.veltetor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class MainRenderer implements GLSurfaceView.Renderer {

    /**
     * Static and captured in onSurfaceChanged, so Texture_load uses the GL object from the latest
     * surface change.
     */
    private static GL10      gl;
    private static MainView  s_view;

    /**
     * Set by onPause and consumed by the next onSurfaceChanged, so restoreOpenGLContext runs once
     * per pause.
     */
    private boolean m_canBeResumed;
    private boolean m_gameLoaded;
    private boolean m_gameInitialized;

    /**
     * Texture names come from this counter rather than from GL, starting at 1 and wrapping back to
     * 1 after Integer.MAX_VALUE.
     */
    private int     m_nextTextureSlotId;

    public boolean isGameInitialized() {
        return (m_gameInitialized);
    }

    public MainRenderer(MainView view) {
        s_view = view;

        m_gameLoaded = false;
        m_gameInitialized = false;
        m_nextTextureSlotId = 1;
    }

    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // No need to do anything here.
    }

    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        gl = glUnused;
        s_view.setSize(width, height);

        gl.glViewport (0, 0, width, height);

        gl.glClearColor (0f, 0f, 0f, 1f);
        gl.glDisable (GL10.GL_DEPTH_TEST);
        gl.glDisable (GL10.GL_CULL_FACE);
        gl.glEnable (GL10.GL_TEXTURE_2D);

        gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState (GL10.GL_COLOR_ARRAY);

        gl.glLineWidth (2.0f);

        if (m_canBeResumed) {
            JniBridge.getInstance().restoreOpenGLContext();
            m_canBeResumed = false;
        }

        // Passes the shorter side first: a 1920x1080 landscape surface reports (1080, 1920), the
        // same as its portrait counterpart.
        JniBridge.getInstance().setSurfaceSize(Math.min(width, height), Math.max(width, height));
        if (!m_gameLoaded) {
            JniBridge.getInstance().loadGame();
            m_gameLoaded = true;
        }
    }

    public void onDrawFrame(GL10 glUnused) {
        if (m_gameLoaded) {
            // initGame runs on the first frame after loadGame, not in the same callback; from then
            // on isGameInitialized lets MainActivity send events.
            if (!m_gameInitialized) {
                JniBridge.getInstance().initGame();
                m_gameInitialized = true;
            } else {
                JniBridge.getInstance().tickGame();
            }
        }
    }

    public void onPause() {
        m_canBeResumed = true;
        JniBridge.getInstance().destroyOpenGLContext();
    }

    public int Texture_load(long dataPosition, long dataSize, int x_ratio) {
        if (x_ratio < 1) {
            JniBridge.ERROR("Try to load a texture with a sampleSize of " + x_ratio);
            x_ratio = 1;
        }
        Bitmap bitmap;
        try {
            byte[] dataBuffer = MainActivity.getInstance().openFileInArchive(dataPosition, dataSize);
            if (dataBuffer == null) {
                return 0;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at 1/x_ratio scale in each dimension, e.g. 2 gives a 512x512 bitmap from a
            // 1024x1024 image; values below 1 were clamped to 1 above.
            options.inSampleSize = x_ratio;

            bitmap = BitmapFactory.decodeByteArray(dataBuffer, 0, (int)dataSize, options);
            if (bitmap == null) {
                return 0;
            }
        } catch (Exception e) {
            JniBridge.ERROR("Texture_load: " + e.toString());
            return 0;
        }

        int textureID = m_nextTextureSlotId;
        if (m_nextTextureSlotId < Integer.MAX_VALUE) {
            m_nextTextureSlotId += 1;
        } else {
            m_nextTextureSlotId = 1;
        }
        // Uploads level 0 into the chosen name; the 0 returned on any earlier failure means no
        // texture.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        return textureID;
    }

    public void swapBuffers() {
        EGL10 curEgl = (EGL10) EGLContext.getEGL();
        EGLDisplay curDisplay = curEgl.eglGetCurrentDisplay();

        // Each missing piece only warns in debug mode, and no swap happens.
        if (curDisplay == EGL10.EGL_NO_DISPLAY) {
            JniBridge.WARNING("swapBuffers: No default display");
        } else {
            EGLSurface curSurface = curEgl.eglGetCurrentSurface(EGL10.EGL_DRAW);
            if (curSurface == EGL10.EGL_NO_SURFACE) {
                JniBridge.WARNING("swapBuffers: No current surface");
            } else {
                curEgl.eglSwapBuffers(curDisplay, curSurface);
            }
        }
    }
}
