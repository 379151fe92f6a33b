package com.veltetor;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

/**
 * The GL view: owns the MainRenderer and hands touches and the soft keyboard to the native game.
 * Touches are queued to the GL thread, where the game runs.
 */
public class MainView extends GLSurfaceView {

    private MainRenderer m_renderer;
    private int          m_width;
    private int          m_height;
    private int          m_keyboardCallback;

    public MainView(Context context) {
        super(context);

        m_renderer = new MainRenderer(this);
        setRenderer(m_renderer);

        // Focus lets key events reach MainActivity.dispatchKeyEvent.
        setFocusableInTouchMode(true);
        m_keyboardCallback = 0;
    }

    public MainRenderer getRenderer() {
        return (m_renderer);
    }

    public void setSize(int width, int height) {
        m_width = width;
        m_height = height;
    }

    public int getKeyboardCallback() {
        return (m_keyboardCallback);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getActionMasked();
        final int index = event.getActionIndex();
        final int pointer = event.getPointerId(index);
        final float x = event.getX(index);
        final float y = event.getY(index);

        // A move reports every pointer, so its positions are read here, on the UI thread.
        final int count = event.getPointerCount();
        final int[] pointers = new int[count];
        final float[] xs = new float[count];
        final float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            pointers[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }

        queueEvent(new Runnable() {
            public void run() {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        JniBridge.getInstance().onTouchBegan(pointer, x, y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        for (int i = 0; i < count; i++) {
                            JniBridge.getInstance().onTouchMoved(pointers[i], xs[i], ys[i]);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                        JniBridge.getInstance().onTouchEnded(pointer);
                        break;
                }
            }
        });

        return true;
    }

    /**
     * Called by the engine on the GL thread. The key events then go to callId until another call
     * replaces it.
     */
    public void Input_showKeyboard(int callId) {
        m_keyboardCallback = callId;

        post(new Runnable() {
            public void run() {
                requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(MainView.this, InputMethodManager.SHOW_FORCED);
            }
        });
    }
}
