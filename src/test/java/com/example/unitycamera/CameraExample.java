package com.example.unitycamera;

import android.app.Application;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

/**
 * Does the engine's part: calls saveScreenShot on the image given with -Dimage=PATH and prints what
 * Unity was told and what the jlwz folder holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraExample {

    @Test
    public void run() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        Camera.saveScreenShot(RuntimeEnvironment.getApplication(), System.getProperty("image"));
        for (int i = 0; i < 100 && UnityPlayer.messages.isEmpty(); i++) {
            Thread.sleep(50);
        }
        System.out.println("jlwz holds: " + Arrays.toString(new File(Environment.getExternalStorageDirectory(), "jlwz").list()));
    }
}
