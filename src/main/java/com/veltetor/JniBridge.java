/*
 * Singleton bridge between the native game library and Android: native code calls its public
 * methods for device info, preferences, archive files, textures, sounds, music, purchases, the
 * banner, dialogs and the keyboard, while its native methods carry touch, lifecycle, frame and
 * callback traffic the other way. Almost every service delegates to the MainActivity singleton, so
 * those methods need onCreate to have run first. Sounds and music reach native code as integer
 * handles stored in ObjectArray, with 0 returned when loading fails. Logging is gated by a static
 * flag that only initBridge sets.
 */
package com.veltetor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.List;
import java.util.Locale;

public class JniBridge {

    private static JniBridge s_instance;
    private static boolean   s_debugConfig;

    static {
        // The instance is created before the library loads, so getInstance never returns null once
        // the class is initialized; debug logging stays off until initBridge turns it on.
        s_instance = new JniBridge();

        System.loadLibrary ("gameplayer");

        s_debugConfig = false;
    }

    public static JniBridge getInstance() {
        return s_instance;
    }

    /**
     * LOG, WARNING and ERROR drop the message entirely unless initBridge was given DEBUG, so every
     * ERROR call in this code leaves no trace otherwise.
     */
    public static void LOG(String msg) {
        if (isDebug() == true) {
            getInstance().nativeLog(msg);
        }
    }

    public static void WARNING(String msg) {
        if (isDebug() == true) {
            getInstance().nativeWarning(msg);
        }
    }

    public static void ERROR(String msg) {
        if (isDebug() == true) {
            getInstance().nativeError(msg);
        }
    }

    public static boolean isDebug() {
        return (s_debugConfig);
    }

    private native void nativeError(String msg);
    private native void nativeLog(String msg);
    private native void nativeWarning(String msg);

    /**
     * Invoke a script callback by an id the native side handed over earlier, such as the callId of
     * System_messageBox or Input_showKeyboard; MainActivity treats 0 as no callback and never
     * calls these with it.
     */
    public native void callScriptFunctionInt(int callId, int param1);
    public native void callScriptFunctionBool(int callId, boolean param1);
    public native void callScriptFunctionString(int callId, String param1);

    /**
     * MainRenderer calls loadGame once on the first surface change and initGame on the following
     * frame, and every later frame calls tickGame.
     */
    public native void initGame();
    public native void loadGame();

    public native void onTouchBegan(int pointer, float x, float y);
    public native void onTouchMoved(int pointer, float x, float y);
    public native void onTouchEnded(int pointer);

    /**
     * Receives the shorter surface side first and the longer second, as
     * MainRenderer.onSurfaceChanged computes them.
     */
    public native void setSurfaceSize(int x, int y);

    /**
     * Takes NativeEnum event codes; MainActivity sends lost focus, gained focus and back-button
     * events only once the game is initialized.
     */
    public native void onEvent(int eventID);

    public native void tickGame();

    /**
     * MainRenderer destroys the native GL context on pause and restores it on the next surface
     * change after that pause, before setSurfaceSize.
     */
    public native void destroyOpenGLContext();
    public native void restoreOpenGLContext();

    // --------------------------------------------------------------------------------

    // Bit mask of the orientations enabled through System_enableDeviceOrientation
    private int m_available_orient = 0;

    public void initBridge(String config) {
        // Only the exact string DEBUG enables logging; any other value, including a different
        // case, disables it, and a null config throws.
        s_debugConfig = config.equals("DEBUG");
    }

    // Constants

    public String Const_platformName() {
        // Reports the device model, not the operating system name.
        return Build.MODEL;
    }

    public String Const_manufacturerName() {
        return Build.MANUFACTURER;
    }

    // AdMob

    public void AdMob_createBanner(String adUnitID, String size) {
        // The three banner methods forward to the activity's banner object, so they depend on
        // onCreate having created it.
        MainActivity.getInstance().getAdMobBanner().create(adUnitID, size);
    }

    public void AdMob_showBanner(int horiz_align, int vert_align) {
        MainActivity.getInstance().getAdMobBanner().show(horiz_align, vert_align);
    }

    public void AdMob_hideBanner() {
        MainActivity.getInstance().getAdMobBanner().hide();
    }

    // System

    public int System_getPlatformScreenPPI() {
        // Returns the display's density bucket in dots per inch, for example 320 on an xhdpi
        // screen, rather than the exact physical density.
        DisplayMetrics dm = new DisplayMetrics();
        MainActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }

    public String System_getLocalization() {
        // Returns the default locale's language code, falling back to en when none is reported.
        String lang = Locale.getDefault().getLanguage();
        return (lang == null || lang == "" ? "en" : lang);
    }

    // Orientation codes shared with the native side: 2 and 3 are portrait, 4 and 5 landscape.
    public int System_getDeviceOrientation() {
        // Starts as portrait, so ROTATION_0 and any unmatched rotation report portrait.
        int orient = NativeEnum.DEVICEORIENT_PORTRAIT;

        if (Build.VERSION.SDK_INT >= 8) {
            // From API 8 the display rotation gives all four orientations: 90 degrees maps to
            // landscape-left and 270 to landscape-right.
            int rot = BackwardCompatibilityHelper.getRotation(MainActivity.getInstance().getWindowManager().getDefaultDisplay());
            switch (rot) {
                case Surface.ROTATION_90: orient = NativeEnum.DEVICEORIENT_LANDSCAPELEFT; break;
                case Surface.ROTATION_180: orient = NativeEnum.DEVICEORIENT_PORTRAITUPSIDEDOWN; break;
                case Surface.ROTATION_270: orient = NativeEnum.DEVICEORIENT_LANDSCAPERIGHT; break;
            }
        } else {
            // Older systems only report portrait or landscape, so landscape always comes back as
            // landscape-right and upside-down cannot be detected.
            int rot = MainActivity.getInstance().getResources().getConfiguration().orientation;
            if (rot == Configuration.ORIENTATION_LANDSCAPE) {
                orient = NativeEnum.DEVICEORIENT_LANDSCAPERIGHT;
            }
        }

        return orient;
    }

    public void System_enableDeviceOrientation(int orient) {
        // Bits only accumulate: 1 portrait, 2 upside-down portrait, 4 landscape-right, 8
        // landscape-left. Nothing in this class clears them, so each call widens the allowed set
        // and unknown codes leave it unchanged.
        switch (orient) {
            case NativeEnum.DEVICEORIENT_PORTRAIT: m_available_orient |= 1; break;
            case NativeEnum.DEVICEORIENT_PORTRAITUPSIDEDOWN: m_available_orient |= 2; break;
            case NativeEnum.DEVICEORIENT_LANDSCAPERIGHT: m_available_orient |= 4; break;
            case NativeEnum.DEVICEORIENT_LANDSCAPELEFT: m_available_orient |= 8; break;
        }

        int jorient;
        // These start as the pre-API-9 constants, so on older systems the reverse and sensor
        // variants collapse to plain portrait, landscape or sensor.
        int SCREEN_ORIENTATION_REVERSE_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        int SCREEN_ORIENTATION_SENSOR_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        int SCREEN_ORIENTATION_FULL_SENSOR = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

        if (Build.VERSION.SDK_INT >= 9) { // Android 2.3 (Gingerbread)
            SCREEN_ORIENTATION_REVERSE_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            SCREEN_ORIENTATION_SENSOR_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            SCREEN_ORIENTATION_SENSOR_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            SCREEN_ORIENTATION_FULL_SENSOR = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
        }

        // A single enabled bit locks that orientation. Otherwise mask 3 (both portraits) gives
        // sensor portrait, mask 11 (both portraits plus landscape-left) gives full sensor, mask 5
        // (portrait plus landscape-right) lacks bit 2 and gives sensor landscape, and mask 0 falls
        // back to portrait.
        switch (m_available_orient) {
            case 1: jorient = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; break;
            case 2: jorient = SCREEN_ORIENTATION_REVERSE_PORTRAIT; break;
            // Landscape-right maps to reverse landscape and landscape-left to plain landscape,
            // matching the rotation mapping in System_getDeviceOrientation.
            case 4: jorient = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE; break;
            case 8: jorient = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; break;
            default: {
                if ((m_available_orient & 1) == 1 && (m_available_orient & 2) == 2) {
                    if ((m_available_orient & 4) == 4 || (m_available_orient & 8) == 8) {
                        jorient = SCREEN_ORIENTATION_FULL_SENSOR;
                    } else {
                        jorient = SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    }
                } else {
                    if ((m_available_orient & 4) == 4 || (m_available_orient & 8) == 8) {
                            jorient = SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    } else {
                        jorient = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                }
            }
            break;
        }

        MainActivity.getInstance().setRequestedOrientation(jorient);
    }

    public void System_messageBox(int callId, String title, String message, int buttons) {
        // The dialog reports the pressed button to callId: 0 for the positive button and 1 for the
        // negative one.
        MainActivity.getInstance().System_messageBox(callId, title, message, buttons);
    }

    public void System_openURL(String url) {
        // A URL that no installed activity handles ends in the catch, which only logs in debug
        // mode; System_canOpenURL lets callers check beforehand.
        try {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            MainActivity.getInstance().startActivity(myIntent);
        } catch (ActivityNotFoundException anfe) {
            ERROR("System_openURL: failed to open url \"" + url + "\". Make sure to have \"http://\" or \"market://\" as a suffix (or use System_canOpenURL(url) to check if the url is handled).");
            anfe.printStackTrace();
        }
    }

    public boolean System_canOpenURL(String url) {
        // Counts the activities that would accept a view intent for the URL, without starting any;
        // true when at least one matches.
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager manager = MainActivity.getInstance().getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(myIntent, 0);

        return (infos.size() > 0);
    }

    public void System_mailTo(String recipient, String subject, String contents) {
        // Null arguments are not added, so the composer opens with those fields empty; the chooser
        // lists every app that handles a plain-text send.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        if (recipient != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { recipient });
        }
        if (subject != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        }
        if (contents != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, contents);
        }
        emailIntent.setType("text/plain");
        MainActivity.getInstance().startActivity(Intent.createChooser(emailIntent, "E-Mail:"));
    }

    public void System_closeApp() {
        // finish alone leaves the process and the loaded native library running; System.exit ends
        // the process right after.
        MainActivity.getInstance().finish();
        System.exit(0);
    }

    public String Save_readData(String key) {
        // Values live in the activity's private preferences, so all Save_ methods share one store.
        SharedPreferences settings = MainActivity.getInstance().getPreferences(Context.MODE_PRIVATE);
        // The sentinel default marks an absent key; when that object comes back, null is returned
        // so callers can tell a missing key from a stored value.
        String ret = settings.getString(key, "__ANDROID__UNDEFINEDSTRING__");
        if (ret == "__ANDROID__UNDEFINEDSTRING__") {
            ret = null;
        }
        return ret;
    }

    public void Save_writeData(String key, String value) {
        SharedPreferences settings = MainActivity.getInstance().getPreferences(Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        // Writing null deletes the key, so a later Save_readData returns null for it.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }

        // commit writes synchronously before returning, and its success flag is ignored.
        editor.commit();
    }

    public void Save_resetData() {
        SharedPreferences settings = MainActivity.getInstance().getPreferences(Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        // Clears every key in the activity's preferences, including any not written through
        // Save_writeData.
        editor.clear();

        editor.commit();
    }

    // File

    public byte[] File_open(String filename, long position, long size) { // size = 0 to read to the end of the file
        byte[] result;

        try {
            // Reopens the archive descriptor by name on every call through
            // MainActivity.setArchiveFilename, then reads its stream after skipping position
            // bytes.
            MainActivity.getInstance().setArchiveFilename(filename);
            AssetFileDescriptor afd = MainActivity.getInstance().getAssetFileDescriptor();

            FileInputStream fis = afd.createInputStream();
            BufferedInputStream input = new BufferedInputStream(fis, 8192);
            input.skip(position);

            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            // With size 0 everything after position is read; otherwise reading stops at size bytes
            // or at end of stream, e.g. size 2500 reads chunks of 1024, 1024 and 452.
            if (size == 0) {
                while ((len = input.read(buffer)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }
            } else {
                while (size > 0 && (len = input.read(buffer, 0, (int)Math.min(size, bufferSize))) != -1) {
                    byteBuffer.write(buffer, 0, len);
                    size -= len;
                }
            }

            result = byteBuffer.toByteArray();
        } catch (Exception e) {
            ERROR("File_open: " + e.toString());
            result = null;
        }

        return result;
    }

    // Texture

    public int Texture_load(long dataPosition, long dataSize, int x_ratio) {
        // Decoding and GL upload happen in MainRenderer; 0 means the texture could not be loaded.
        return MainActivity.getInstance().getView().getRenderer().Texture_load(dataPosition, dataSize, x_ratio);
    }

    // Sound

    public int Sound_load(long dataPosition, long dataSize, int channelCount) {
        // Returns an ObjectArray handle for the loaded sound, or 0 when SoundDataSoundPool.load
        // returns null.
        int ret = 0;

        SoundData data = SoundDataSoundPool.load(dataPosition, dataSize, channelCount);
        if (data != null) {
            ret = ObjectArray.add(data);
        }

        return ret;
    }

    public void Sound_play(int file) {
        // The cast throws ClassCastException if the handle holds a non-sound object; the
        // per-handle methods here do not catch it.
        SoundData data = SoundData.class.cast(ObjectArray.get(file));
        data.play();
    }

    public void Sound_stop(int file) {
        SoundData data = SoundData.class.cast(ObjectArray.get(file));
        data.stop();
    }

    public boolean Sound_isPlaying(int file) {
        SoundData data = SoundData.class.cast(ObjectArray.get(file));
        return data.isPlaying();
    }

    public float Sound_getVolume(int file) {
        SoundData data = SoundData.class.cast(ObjectArray.get(file));
        return data.getVolume();
    }

    public void Sound_setVolume(int file, float vol) {
        SoundData data = SoundData.class.cast(ObjectArray.get(file));
        data.setVolume(vol);
    }

    public void Sound_setLooping(int file, boolean looping) {
        SoundData data = SoundData.class.cast(ObjectArray.get(file));
        data.setLooping(looping);
    }

    public void Sound_setPitch(int file, float pitch) {
        SoundData data = SoundData.class.cast(ObjectArray.get(file));
        data.setPitch(pitch);
    }

    public void Sound_delete(int file) {
        // The handle is removed before unloading, and a NullPointerException raised while removing
        // or unloading is only logged.
        try {
            SoundData data = SoundData.class.cast(ObjectArray.remove(file));
            data.unload();
        } catch (NullPointerException npe) {
            ERROR("NullPointerException on Sound_delete");
        }
    }

    // Music

    public int Music_load(long dataPosition, long dataSize) {
        // Same handle scheme as Sound_load: 0 when MusicData.load returns null.
        int ret = 0;

        MusicData data = MusicData.load(dataPosition, dataSize);
        if (data != null) {
            ret = ObjectArray.add(data);
        }

        return ret;
    }

    public void Music_play(int file) {
        MusicData data = MusicData.class.cast(ObjectArray.get(file));
        data.play();
    }

    public void Music_stop(int file) {
        MusicData data = MusicData.class.cast(ObjectArray.get(file));
        data.stop();
    }

    public void Music_pause(int file, boolean pause) {
        MusicData data = MusicData.class.cast(ObjectArray.get(file));
        data.pause(pause);
    }

    public boolean Music_isPlaying(int file) {
        MusicData data = MusicData.class.cast(ObjectArray.get(file));
        return data.isPlaying();
    }

    public void Music_setVolume(int file, float vol) {
        MusicData data = MusicData.class.cast(ObjectArray.get(file));
        data.setVolume(vol);
    }

    public void Music_setPositionMillisec(int file, int pos) {
        MusicData data = MusicData.class.cast(ObjectArray.get(file));
        data.setPositionMillisec(pos);
    }

    public void Music_delete(int file) {
        try {
            MusicData data = MusicData.class.cast(ObjectArray.remove(file));
            data.unload();
        } catch (NullPointerException npe) {
            ERROR("NullPointerException on Music_delete");
        }
    }

    // InAppPurchase

    public void InAppPurchase_load(String sku, boolean consumable) {
        InAppManager.getInstance().load(sku, consumable);
    }

    public void InAppPurchase_purchase(String sku, int resultCallId) {
        InAppManager.getInstance().purchase(sku, resultCallId);
    }

    public void InAppPurchase_restore(int resultCallId) {
        InAppManager.getInstance().restore(resultCallId);
    }

    // Render

    public void Render_flush() {
        // Swaps using the EGL display and surface current on the calling thread, so it only takes
        // effect on a thread where the GL context is current.
        MainActivity.getInstance().getView().getRenderer().swapBuffers();
    }

    // Android_

    public void Android_setPublicKeyBase64(String key) {
        // Gives InAppManager both the activity and the key in one call that sets the key and
        // initializes.
        InAppManager.getInstance().setPublicKeyAndInit(MainActivity.getInstance(), key);
    }

    // Input

    public void Input_showKeyboard(int callId) {
        // MainActivity.dispatchKeyEvent forwards key presses to the id the view returns from
        // getKeyboardCallback.
        MainActivity.getInstance().getView().Input_showKeyboard(callId);
    }
}
