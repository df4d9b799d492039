/*
 * Tests Camera.saveScreenShot, which reports its result through UnityPlayer.messages after the
 * call returns. Given a readable image, it must put exactly one .jpg copy in the jlwz folder on
 * external storage and send "GameManager CallSaveResult" followed by the source path. Given a
 * missing file, the message ends in null instead.
 */
package com.example.unitycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    /**
     * Clears the message list first so that get(0) is this call's answer. It polls up to 100 times
     * at 50 ms, about 5 seconds, and get(0) throws if nothing arrived.
     */
    private static String saveAndWait(String path) throws InterruptedException {
        UnityPlayer.messages.clear();
        Camera.saveScreenShot(RuntimeEnvironment.getApplication(), path);
        for (int i = 0; i < 100 && UnityPlayer.messages.isEmpty(); i++) {
            Thread.sleep(50);
        }
        return UnityPlayer.messages.get(0);
    }

    @Test
    public void copiesIntoJlwzAndTellsUnity() throws Exception {
        // Creates the external storage root, which the copy into jlwz depends on.
        Environment.getExternalStorageDirectory().mkdirs();
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(shot);
        // A 4×4 ARGB bitmap written as PNG gives a small, valid source image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        assertEquals("GameManager CallSaveResult " + shot.getPath(), saveAndWait(shot.getPath()));
        File[] copies = new File(Environment.getExternalStorageDirectory(), "jlwz").listFiles();
        assertEquals(1, copies.length);
        assertTrue(copies[0].getName().endsWith(".jpg"));

        // A path with ".missing" appended names no file, so the report carries null.
        assertEquals("GameManager CallSaveResult null", saveAndWait(shot.getPath() + ".missing"));
    }
}
