package com.galtenor.assetsonly;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galtenor.assetsonly.base.BaseService;
import com.galtenor.assetsonly.base.ModuleManager;
import com.galtenor.assetsonly.main.BGService;
import com.galtenor.assetsonly.preferences.PreferencesHelper;
import com.galtenor.updateserver.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example: the game's Application attaches the update SDK, which fetches its modules from the
 * stand-in update server (127.0.0.1, a free port), and then queries for an update; it prints what
 * comes back. Not a test (surefire skips the name); run it with
 * mvn -B -q test -Dtest=UpdateExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UpdateExample.GameApp.class)
public class UpdateExample {

    /** A game's Application: attach the SDK first thing, hand onCreate on. */
    public static class GameApp extends Application {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // A device names the main process after the package; Robolectric leaves it unset.
            getApplicationInfo().processName = getPackageName();
            System.out.println("attachBaseContext -> " + LBSdkHelper.getInstance(this).attachBaseContext(this, base));
        }

        @Override
        public void onCreate() {
            super.onCreate();
            LBSdkHelper.getInstance(this).onCreate(this);
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateServer server = new UpdateServer();
        server.serve("must", 3, 1);
        server.serve("main", 5, 0);
        server.serve("vm", 2, 0);
        // Point the SDK at the stand-in server: its backup-domain preference, fresh.
        PreferencesHelper.putString(app, "lebian_module_base", "sDomain", server.domain());
        PreferencesHelper.putLong(app, "lebian_module_base", "last_time", System.currentTimeMillis());
        System.out.println("modules before: " + ModuleManager.getInstance(app).sdkExists());
        runStartedServices(app);
        System.out.println("server was asked: " + server.requests);
        System.out.println("modules after: " + ModuleManager.getInstance(app).sdkExists() + " "
                + Arrays.toString(new File(app.getApplicationInfo().dataDir, ".lebiansdk").list()));
        System.out.println("versions: must " + ModuleManager.getInstance(app).getMustVer() + ", main "
                + ModuleManager.getInstance(app).getMainVer() + ", vm " + ModuleManager.getInstance(app).getVMVer());
        Intent prompt;
        while ((prompt = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("prompt: " + prompt.getExtras());
        }
        LebianSdk.queryUpdate(app, new IQueryUpdateCallback() {
            @Override
            public void onUpdateResult(int result) {
                System.out.println("queryUpdate -> " + result);
            }
        }, null);
        runStartedServices(app);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Robolectric records service starts without running them: run the SDK's and the module's. */
    private static void runStartedServices(Application app) {
        Intent it;
        while ((it = shadowOf(app).getNextStartedService()) != null) {
            String cls = it.getComponent() == null ? "" : it.getComponent().getClassName();
            if (cls.equals(BaseService.class.getName())) {
                Robolectric.buildIntentService(BaseService.class, it).create().handleIntent();
            } else if (cls.equals(BGService.class.getName()) || "com.galtenor.open.action.gameverchk".equals(it.getAction())) {
                Robolectric.buildService(BGService.class, it).create().startCommand(0, 1);
            }
        }
    }
}
