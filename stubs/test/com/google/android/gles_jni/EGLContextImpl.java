/*
 * Part of the stand-in for the device's EGL: EGL10's constant EGL_NO_CONTEXT is built from this
 * class, whose real one needs the device's GL library. It holds no GL.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
