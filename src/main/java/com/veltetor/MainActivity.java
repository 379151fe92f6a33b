/*
 * Hosts the game as a full-screen activity whose layout holds the GL view and the banner, and
 * whose static instance, set in onCreate, is what JniBridge and MainRenderer reach for dialogs,
 * assets and windows. Lifecycle callbacks pause and resume the view and ObjectArray, and once the
 * renderer reports the game initialized they also send focus and back-button events to native
 * code. Key presses go to a script callback while the view holds one. Archive reads start with
 * setArchiveFilename, which opens the asset descriptor, then go through openFileInArchive or
 * createFileFromArchive, both reading through JniBridge.File_open.
 */
package com.veltetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;

public class MainActivity extends Activity
{
    /**
     * Set in onCreate and never cleared, so getInstance returns null before the first onCreate.
     */
    private static MainActivity s_instance;
    private ViewGroup           m_layout;
    private AdMobBanner         m_adMobBanner;
    private MainView            m_view;
    private String              m_archiveFileName;
    /**
     * Last descriptor that setArchiveFilename opened successfully.
     */
    private AssetFileDescriptor m_archiveFileDescriptor;

    public static MainActivity getInstance() {
        return (s_instance);
    }

    public MainView getView() {
        return (m_view);
    }

    public AdMobBanner getAdMobBanner() {
        return (m_adMobBanner);
    }

    public MainActivity() {
        m_layout = null;
        m_archiveFileName = "";
        m_archiveFileDescriptor = null;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Published first, since everything created afterwards may reach the activity through
        // getInstance.
        s_instance = this;

        // Initialize the object array
        ObjectArray.init();

        // Create the main view
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        // The no-title feature and full-screen flags are set before setContentView, which
        // requestWindowFeature requires.
        getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        m_view = new MainView(getApplication());

        m_layout = new RelativeLayout(this);
        setContentView(m_layout);
        m_layout.addView(m_view);

        // The banner is given the same layout that holds the GL view.
        m_adMobBanner = new AdMobBanner(this, m_layout);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The GL view pauses first. The renderer then drops the native GL context and
        // EVENT_LOST_FOCUS reports the pause. Events are only sent once initGame has run.
        m_view.onPause();
        ObjectArray.onAppPause();
        if (getView().getRenderer().isGameInitialized()) {
            getView().getRenderer().onPause();
            JniBridge.getInstance().onEvent(NativeEnum.EVENT_LOST_FOCUS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only resumes the view and objects and reports focus; the native GL context is restored
        // later by MainRenderer, on the next surface change.
        m_view.onResume();
        ObjectArray.onAppResume();
        if (getView().getRenderer().isGameInitialized()) {
            JniBridge.getInstance().onEvent(NativeEnum.EVENT_GAINED_FOCUS);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        InAppManager.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        InAppManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Banner and in-app manager are released before super.onDestroy, and the process then
        // exits.
        m_adMobBanner.onDestroy();
        InAppManager.getInstance().onDestroy();

        super.onDestroy();

        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never closes the activity by default. The game decides
        // through EVENT_BACK_BUTTON_PRESSED, and before initialization back does nothing.
        if (getView().getRenderer().isGameInitialized()) {
            JniBridge.getInstance().onEvent(NativeEnum.EVENT_BACK_BUTTON_PRESSED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // InAppManager sees every result first; only results it does not claim reach the default
        // handling.
        if (!InAppManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Only key-down events are forwarded, and only while the view holds a non-zero keyboard
        // callback. Printable keys send their Unicode value, e.g. 97 for a, delete sends -1, and
        // keys with no character such as shift give 0 and are dropped. The event always continues
        // to super.
        if (e.getAction() == KeyEvent.ACTION_DOWN && getView().getKeyboardCallback() != 0) {
            int key = e.getUnicodeChar();
            if (e.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                key = -1;
            }

            if (key != 0) {
                JniBridge.getInstance().callScriptFunctionInt(getView().getKeyboardCallback(), key);
            }
        }

        return super.dispatchKeyEvent(e);
    }

    // JNI communication

    public void System_messageBox(final int callId, String title, String message, int buttons) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through its buttons; callId 0 means no
        // callback. A buttons value other than MSGBOX_OK or MSGBOX_OKCANCEL adds no button.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);

        if (buttons == NativeEnum.MSGBOX_OK || buttons == NativeEnum.MSGBOX_OKCANCEL) {
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callId != 0) {
                        JniBridge.getInstance().callScriptFunctionInt(callId, 0);
                    }
                    dialog.dismiss();
                }
            });
        }

        if (buttons == NativeEnum.MSGBOX_OKCANCEL) {
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callId != 0) {
                        JniBridge.getInstance().callScriptFunctionInt(callId, 1);
                    }
                    dialog.dismiss();
                }
            });
        }

        // Built on the calling thread but shown through runOnUiThread, so calls from other threads
        // are posted to the UI thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                builder.create().show();
            }
        });
    }

    // File

    public void setArchiveFilename(String name) {
        m_archiveFileName = name;

        // On failure the previous descriptor stays in place and the error is only logged in debug
        // mode.
        AssetManager am = MainActivity.getInstance().getAssets();
        try {
            m_archiveFileDescriptor = am.openFd(m_archiveFileName);
        } catch (Exception e) {
            JniBridge.ERROR("Can't get the archiveFileDescriptor");
        }
    }

    public byte[] openFileInArchive(long position, long size) {
        byte[] data = null;
        // Until setArchiveFilename sets a name, the empty initial name from the constructor makes
        // this log and return null.
        if (m_archiveFileName == "") {
            JniBridge.ERROR("Archive filename not set");
        } else {
            data = JniBridge.getInstance().File_open(m_archiveFileName, position, size);
        }

        return data;
    }

    public File createFileFromArchive(long dataPosition, long dataSize) {
        File file;

        try {
            byte[] dataBuffer = openFileInArchive(dataPosition, dataSize);
            if (dataBuffer == null) {
                file = null;
            } else {
                // The prefix encodes the range, e.g. position 4096 and size 1000 give
                // sgefile_4096_1000; createTempFile appends a unique part, so repeated calls
                // create separate files.
                String name = "sgefile_" + dataPosition + "_" + dataSize;

                file = File.createTempFile(name, ".tmp", this.getApplication().getCacheDir());
                // The file is removed when the VM exits normally, and the caller receives it only
                // after its bytes are written and the stream closed.
                file.deleteOnExit();

                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(dataBuffer);
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {
            // Any read or write failure returns null instead of a file.
            JniBridge.ERROR("createFileFromArchive: " + e.toString());
            file = null;
        }

        return (file);
    }

    public AssetFileDescriptor getAssetFileDescriptor() {
        return (m_archiveFileDescriptor);
    }
}
