/*
 * Stand-in for the device's EGL (the real EGLContext.getEGL() needs a device): ahead of
 * android-all on the class path, its EGL10 reports a current display and draw surface and counts
 * the buffer swaps. Every other EGL call answers false or null.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

    public static final AtomicInteger swaps = new AtomicInteger();

    private static final EGLDisplay DISPLAY = new EGLDisplay() {};
    private static final EGLSurface SURFACE = new EGLSurface() {};

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
        new Class<?>[] { EGL10.class }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                switch (method.getName()) {
                    case "eglGetCurrentDisplay": return DISPLAY;
                    case "eglGetCurrentSurface": return SURFACE;
                    case "eglSwapBuffers": swaps.incrementAndGet(); return true;
                    default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
            }
        });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
