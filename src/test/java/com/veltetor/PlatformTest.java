/*
 * Checks the bridge's platform calls against the running activity: touches and keys reaching the
 * engine, device info and orientation, dialogs, links and mail, closing, saved data, archive reads
 * and texture loads. Most tests call the bridge directly and read the outcome from Robolectric
 * shadows or from the recorded engine calls.
 */
package com.veltetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Touch, keyboard, platform calls, archive files and textures. */
public class PlatformTest extends AppTestBase {

    private static final String ARCHIVE = "archive.dat";
    // archive.dat: 5 bytes, then a 2x2 PNG to the end
    private static final int PNG_POSITION = 5;
    /**
     * 68 bytes from position 5 reach the end, so the whole archive is 73 bytes.
     */
    private static final int PNG_SIZE = 68;

    /**
     * Builds one event from x,y pairs, giving the pointers ids 0, 1 and so on in order.
     */
    private static MotionEvent touch(int action, float... xys) {
        int count = xys.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xys[2 * i];
            coords[i].y = xys[2 * i + 1];
        }
        // The pointer count is xys.length / 2, so an odd trailing value is dropped.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngine() throws InterruptedException {
        MainView view = activity.getView();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        // A move carries both pointers and gives one moved call for each.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 30, 40));
        // Pointer index 1 is packed into the action, so MainView reads POINTER_UP for pointer id 1
        // and ends only that pointer.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
        // MainView hands each touch to queueEvent instead of calling the engine at once, so the
        // test waits for the last call before comparing the whole record.
        await("onTouchEnded 0");
        assertArrayEquals(new Object[] { "onTouchBegan 0 10.0 20.0", "onTouchMoved 0 11.0 21.0",
            "onTouchMoved 1 30.0 40.0", "onTouchEnded 1", "onTouchEnded 0" }, ShadowJniBridge.calls.toArray());
    }

    @Test
    public void keyboardSendsKeysToItsCallback() {
        bridge.Input_showKeyboard(7);
        shadowOf(Looper.getMainLooper()).idle();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(activity.getView().hasFocus());

        // Only the down of A sends a character, 97; its up and the shift send nothing, and delete
        // sends -1.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        bridge.Input_showKeyboard(0);
        // With callback 0 set, the B key reaches no script function.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        assertEquals(calls("callScriptFunctionInt").toString(), "[callScriptFunctionInt 7 97, callScriptFunctionInt 7 -1]");
    }

    @Test
    @Config(qualifiers = "fr-xhdpi")
    public void platformInfo() {
        assertEquals(Build.MODEL, bridge.Const_platformName());
        assertEquals(Build.MANUFACTURER, bridge.Const_manufacturerName());
        // The xhdpi qualifier gives density 320, returned here as the screen's PPI.
        assertEquals(320, bridge.System_getPlatformScreenPPI());
        // The locale comes from the fr qualifier.
        assertEquals("fr", bridge.System_getLocalization());
    }

    @Test
    public void orientation() {
        int[] rotations = { Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270 };
        // The engine's code for each of the four rotations, paired with them by index.
        int[] codes = { 2, 5, 3, 4 };
        for (int i = 0; i < rotations.length; i++) {
            shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotations[i]);
            assertEquals(codes[i], bridge.System_getDeviceOrientation());
        }

        int[] enabled = { 2, 3, 7, 4 };
        int[] requested = { ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR };
        for (int i = 0; i < enabled.length; i++) {
            bridge.System_enableDeviceOrientation(enabled[i]);
            assertEquals(requested[i], activity.getRequestedOrientation());
        }
    }

    private AlertDialog messageBox(int buttons) {
        bridge.System_messageBox(5, "Title", "Message", buttons);
        // The dialog is built on the UI thread, so the looper runs before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void messageBoxAnswers() {
        AlertDialog dialog = messageBox(0);
        // With buttons 0 only the positive button is shown.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        messageBox(1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Positive answers 0 and negative answers 1, both to call id 5.
        assertEquals("[callScriptFunctionInt 5 0, callScriptFunctionInt 5 1]", ShadowJniBridge.calls.toString());
    }

    @Test
    public void linksAndMail() {
        bridge.initBridge("DEBUG");
        String url = "market://details?id=game";
        // No activity resolves the view intent yet; once the package manager lists one, the URL
        // can be opened.
        assertFalse(bridge.System_canOpenURL(url));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
        assertTrue(bridge.System_canOpenURL(url));

        bridge.System_openURL(url);
        assertEquals(Uri.parse(url), shadowOf(activity).getNextStartedActivity().getData());

        bridge.System_mailTo("a@b.c", "Hi", null);
        // The started intent carries the mail intent in its EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] { "a@b.c" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // A null body adds no text extra.
        assertFalse(mail.hasExtra(Intent.EXTRA_TEXT));

        // From here a start that no activity resolves throws, and openURL logs it as one error.
        shadowOf(activity.getApplication()).checkActivities(true);
        bridge.System_openURL("nowhere://");
        assertEquals(1, calls("nativeError System_openURL").size());
    }

    @Test
    public void closeAppFinishesAndExits() {
        // Closing finishes the activity and exits with status 0.
        assertTrue(exits(new Runnable() {
            public void run() {
                bridge.System_closeApp();
            }
        }));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedData() {
        assertNull(bridge.Save_readData("never"));
        bridge.Save_writeData("score", "12");
        bridge.Save_writeData("name", "Ann");
        assertEquals("12", bridge.Save_readData("score"));
        bridge.Save_writeData("score", null);
        // Writing null removes the key rather than storing a value.
        assertNull(bridge.Save_readData("score"));
        bridge.Save_resetData();
        assertNull(bridge.Save_readData("name"));
    }

    @Test
    public void archiveFiles() throws Exception {
        // The archive is not open before the first File_open, so reads from it give null.
        assertNull(activity.openFileInArchive(0, 5));
        assertNull(bridge.File_open("missing.dat", 0, 5));

        assertEquals("SOUND", new String(bridge.File_open(ARCHIVE, 0, 5), "US-ASCII"));
        // Size 0 reads to the end of the file: 68 bytes from position 5.
        byte[] png = bridge.File_open(ARCHIVE, PNG_POSITION, 0);
        assertEquals(PNG_SIZE, png.length);
        // Byte 1 of the PNG signature is the ASCII letter P.
        assertEquals('P', png[1]);

        File file = activity.createFileFromArchive(1, 3);
        // Copies 3 bytes from position 1 into a cache file, the middle of SOUND.
        assertEquals("OUN", new String(Files.readAllBytes(file.toPath()), "US-ASCII"));
    }

    @Test
    public void texturesLoadFromTheArchive() {
        // Before the game starts and the archive opens, the load returns 0.
        assertEquals(0, bridge.Texture_load(PNG_POSITION, PNG_SIZE, 1));

        startGame();
        bridge.File_open(ARCHIVE, 0, 1);
        assertEquals(1, bridge.Texture_load(PNG_POSITION, PNG_SIZE, 1));
        // Textures are numbered from 1 in load order.
        assertEquals(2, bridge.Texture_load(PNG_POSITION, PNG_SIZE, 0));
    }
}
