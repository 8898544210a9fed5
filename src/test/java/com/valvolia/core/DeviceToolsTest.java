/*
 * Robolectric tests for three device helpers reached after Unity.start: the can-request check of
 * VALVOLIAPermissionManager, VALVOLIAHardWareTool.vibrate, and DevicesUtils.saveFileToExtCache.
 * Each test first sets the platform state it needs on Robolectric shadows, such as rationale flags
 * or granted and denied permissions. It then reads the outcome back from the shadows, the content
 * resolver or the files written.
 */
package com.valvolia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.OpenableColumns;

import com.calrevia.unity.bridge.Main;
import com.calrevia.unity.bridge.Unity;
import com.valvolia.core.utils.DevicesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Permissions, vibration and the file provider. */
@RunWith(RobolectricTestRunner.class)
public class DeviceToolsTest {

    @Test
    public void aPermissionAskedOnceCountsAsAskedAndGrantedOnesPass() {
        Main main = Unity.start();
        VALVOLIAPermissionManager manager = VALVOLIAPermissionManager.getInstance();
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertFalse(manager.checkCanRequestPermission(Manifest.permission.CAMERA));
        manager.requestPermission(Manifest.permission.CAMERA, 3);
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(manager.checkCanRequestPermission(Manifest.permission.CAMERA));

        assertFalse(manager.checkCanRequestPermission(Manifest.permission.RECORD_AUDIO));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(manager.checkCanRequestPermission(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void vibratesOnlyWithThePermission() {
        Unity.start();
        Application app = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        shadowOf(app).denyPermissions(Manifest.permission.VIBRATE);
        VALVOLIAHardWareTool.vibrate();
        assertFalse(shadowOf(vibrator).isVibrating());
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE);
        VALVOLIAHardWareTool.vibrate();
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void savedFileIsServedByTheProviderOrAsAFileUri() throws Exception {
        Main main = Unity.start();
        // Seven bytes; the test checks only their count through the provider and that the file
        // holds them unchanged.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Uri uri = DevicesUtils.saveFileToExtCache(main, "share.png", png);
        assertEquals("content://com.calrevia.unity.bridge.calrevia.fileprovider/calrevia/share.png", uri.toString());
        // The provider maps the Uri back to the written file.
        try (Cursor row = main.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The provider's SIZE column must equal png.length, 7, which shows that the Uri
            // resolves to the written file.
            assertEquals(png.length, row.getLong(row.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        File dir = new File(main.getExternalCacheDir(), "calrevia");
        assertArrayEquals(png, Files.readAllBytes(new File(dir, "share.png").toPath()));
        // A new file replaces the old one.
        Uri file = DevicesUtils.saveFileToExtCache(main, "other.png", new byte[]{4}, false);
        assertEquals(Uri.fromFile(new File(dir, "other.png")), file);
        // The folder lists only other.png, so share.png was removed when other.png was saved, even
        // though the names differ.
        assertArrayEquals(new String[]{"other.png"}, dir.list());
    }
}
