/*
 * Engine stand-in: the native library "gameplayer" is the game's engine and can't be had here.
 * Declared as a Robolectric shadow of JniBridge, it lets the class load and takes each of its
 * native methods: every call is recorded as "name arguments..." for the start and the tests to
 * read, and nativeLog, nativeWarning and nativeError also print their message.
 */
package com.veltetor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniBridge.class)
public class ShadowJniBridge {

    /** What the engine received, in order. Static: tests clear it. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name);
        for (Object arg : args) {
            call.append(' ').append(arg);
        }
        calls.add(call.toString());
    }

    @Implementation
    protected void nativeError(String msg) {
        System.out.println("ERROR: " + msg);
        record("nativeError", msg);
    }

    @Implementation
    protected void nativeLog(String msg) {
        System.out.println("LOG: " + msg);
        record("nativeLog", msg);
    }

    @Implementation
    protected void nativeWarning(String msg) {
        System.out.println("WARNING: " + msg);
        record("nativeWarning", msg);
    }

    @Implementation
    protected void callScriptFunctionInt(int callId, int param1) {
        record("callScriptFunctionInt", callId, param1);
    }

    @Implementation
    protected void callScriptFunctionBool(int callId, boolean param1) {
        record("callScriptFunctionBool", callId, param1);
    }

    @Implementation
    protected void callScriptFunctionString(int callId, String param1) {
        record("callScriptFunctionString", callId, param1);
    }

    @Implementation
    protected void initGame() {
        record("initGame");
    }

    @Implementation
    protected void loadGame() {
        record("loadGame");
    }

    @Implementation
    protected void onTouchBegan(int pointer, float x, float y) {
        record("onTouchBegan", pointer, x, y);
    }

    @Implementation
    protected void onTouchMoved(int pointer, float x, float y) {
        record("onTouchMoved", pointer, x, y);
    }

    @Implementation
    protected void onTouchEnded(int pointer) {
        record("onTouchEnded", pointer);
    }

    @Implementation
    protected void setSurfaceSize(int x, int y) {
        record("setSurfaceSize", x, y);
    }

    @Implementation
    protected void onEvent(int eventID) {
        record("onEvent", eventID);
    }

    @Implementation
    protected void tickGame() {
        record("tickGame");
    }

    @Implementation
    protected void destroyOpenGLContext() {
        record("destroyOpenGLContext");
    }

    @Implementation
    protected void restoreOpenGLContext() {
        record("restoreOpenGLContext");
    }
}
