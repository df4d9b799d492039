/*
 * Tests the update SDK's public calls and its module files against UpdateServer instances on the
 * local machine. It covers the queryUpdate and download callbacks, the play-while-downloading
 * calls, attaching through LBSdkHelper into the must module, BaseService fetching modules, and
 * ModuleManager's jar swaps and version reads. Robolectric only records started services, so
 * runServices runs BaseService and the gameverchk service by hand. setUp clears the SDK's static
 * singletons and the must-module and GameUtil test fields so each test starts fresh; tearDown
 * removes USE_BWBX, the proxy properties and every server.
 */
package com.galtenor.assetsonly;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.galtenor.assetsonly.base.BaseService;
import com.galtenor.assetsonly.base.BaseUtil;
import com.galtenor.assetsonly.base.DownloadManager;
import com.galtenor.assetsonly.base.DownloadTask;
import com.galtenor.assetsonly.base.ModuleManager;
import com.galtenor.assetsonly.main.BGService;
import com.galtenor.assetsonly.main.GameUtil;
import com.galtenor.assetsonly.preferences.PreferencesHelper;
import com.galtenor.updateserver.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateSdkTest {
    /**
     * Preference file that holds the module versions, flags, backup domain and timing values the
     * tests read and set.
     */
    private static final String BASE = "lebian_module_base";
    private Application app;
    private File sdk;
    /**
     * Each callback appends its result here, so a test compares the whole sequence of answers in
     * order.
     */
    private final List<Integer> got = new ArrayList<>();
    /**
     * Every server made through server() is listed here so that tearDown can stop it.
     */
    private final List<UpdateServer> servers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName(); // unset under Robolectric
        sdk = new File(app.getApplicationInfo().dataDir, ".lebiansdk");
        // the SDK's singletons outlive a test in Robolectric's class loader
        for (Class<?> c : new Class<?>[]{LBSdkHelper.class, ModuleManager.class, BaseUtil.class,
                com.galtenor.assetsonly.must.LBSdkHelper.class}) {
            // Setting each static "instance" to null makes the next getInstance build a new object
            // instead of reusing one from an earlier test.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ModuleManager.MUST_CL = null;
        com.galtenor.assetsonly.must.LBSdkHelper.calls.clear();
        GameUtil.downloadResult = 0;
        GameUtil.downloadFinished = false;
    }

    @After
    public void tearDown() throws Exception {
        meta().remove("USE_BWBX");
        // Proxy settings are JVM-wide, so they are cleared to keep later requests from going
        // through the proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        for (UpdateServer s : servers) s.stop();
    }

    private Bundle meta() throws Exception {
        // The mutable metaData of the installed package, where tests turn the USE_LEBIAN and
        // USE_BWBX keys on and off.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private void idle() {
        // Runs everything queued on the main looper, such as broadcast receivers and posted
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void installModules() throws Exception {
        sdk.mkdirs();
        // Each module jar is a zip with one entry, a.txt, holding the jar's own name; tests that
        // only need the modules present use these.
        for (String jar : new String[]{"lbmust.jar", "assetsonly.jar", "lbvmrt.jar"}) zip(new File(sdk, jar), jar);
    }

    private static void zip(File f, String content) throws Exception {
        f.getParentFile().mkdirs();
        ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(f));
        zo.putNextEntry(new ZipEntry("a.txt"));
        zo.write(content.getBytes());
        zo.close();
    }

    private static String entry(File zip, String name) throws Exception {
        try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip)) {
            // Reads one entry of a zip as UTF-8 text; a missing entry name makes getInputStream
            // fail.
            return new String(z.getInputStream(z.getEntry(name)).readAllBytes(), "UTF-8");
        }
    }

    private UpdateServer server() throws Exception {
        UpdateServer s = new UpdateServer();
        servers.add(s);
        return s;
    }

    /** Runs the services the SDK started (Robolectric only records them); returns their intents. */
    private List<Intent> runServices() {
        List<Intent> started = new ArrayList<>();
        Intent it;
        while ((it = shadowOf(app).getNextStartedService()) != null) {
            started.add(it);
            String cls = it.getComponent() == null ? "" : it.getComponent().getClassName();
            // Built as an IntentService, so handleIntent runs the service's work on this thread
            // before the loop goes on.
            if (cls.equals(BaseService.class.getName())) {
                Robolectric.buildIntentService(BaseService.class, it).create().handleIntent();
            } else if ("com.galtenor.open.action.gameverchk".equals(it.getAction())) {
                Robolectric.buildService(BGService.class, it).create().startCommand(0, 1);
            }
        }
        return started;
    }

    /** A context whose assets hold tryflag: a trial (small) package. */
    private ContextWrapper trialContext() throws Exception {
        // The trial APK is a zip with an empty assets/tryflag entry; only the entry's existence
        // matters.
        File apk = new File(app.getCacheDir(), "trial.apk");
        ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(apk));
        zo.putNextEntry(new ZipEntry("assets/tryflag"));
        zo.close();
        // The AssetManager is built and given the APK path through reflection.
        AssetManager am = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, apk.getPath());
        // Only getAssets is overridden; every other call goes to the application.
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return am;
            }
        };
    }

    @Test
    public void queryUpdate() throws Exception {
        IQueryUpdateCallback cb = got::add;
        // Three failures come before any service starts: USE_LEBIAN false gives -3, no module jars
        // gives -2, and a ContextWrapper with a null base gives -1.
        meta().putBoolean("USE_LEBIAN", false);
        LebianSdk.queryUpdate(app, cb, null);
        meta().remove("USE_LEBIAN");
        LebianSdk.queryUpdate(app, cb, null);
        LebianSdk.queryUpdate(new ContextWrapper(null), cb, null);
        assertEquals(Arrays.asList(-3, -2, -1), got);
        assertNull(shadowOf(app).getNextStartedService());

        installModules();
        got.clear();
        // With modules installed, the first call is answered with BGService.queryResult, which is
        // 7.
        BGService.queryResult = 7;
        LebianSdk.queryUpdate(app, cb, "ch1");
        // The check intent carries queryUpdate=true and the custom channel, and the caller's pid
        // is stored under lebian_module_prompt/queryPid.
        Intent check = runServices().get(0);
        assertTrue(check.getBooleanExtra("queryUpdate", false));
        assertEquals("ch1", check.getStringExtra("customChannel"));
        assertEquals(android.os.Process.myPid(), PreferencesHelper.getInt(app, "lebian_module_prompt", "queryPid", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // This call's service is never run, so no answer comes and 11 seconds of looper time end
        // in 2.
        LebianSdk.queryUpdate(app, cb, "ch1"); // the module never answers: the timeout does
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(Arrays.asList(7, 2), got);
    }

    @Test
    public void downloadFullResAndProportion() throws Exception {
        IDownloadFullResCallback cb = got::add;
        // Without modules the result is -5. With modules, GameUtil.downloadResult 3 comes back as
        // 3 after idling. A null downloadResult yields -7 once 11 seconds of looper time pass.
        LebianSdk.downloadFullRes(app, cb);
        installModules();
        GameUtil.downloadResult = 3;
        LebianSdk.downloadFullRes(app, cb);
        idle();
        GameUtil.downloadResult = null;
        LebianSdk.downloadFullRes(app, cb);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(Arrays.asList(-5, 3, -7), got);

        got.clear();
        IDownloadProportionCallback pcb = got::add;
        // getDownloadProportion in order: -1 with USE_LEBIAN false; 100 when the download is
        // finished; -4 with modules but no USE_BWBX; -3 once lbvmrt.jar is gone.
        meta().putBoolean("USE_LEBIAN", false);
        LebianSdk.getDownloadProportion(app, pcb);
        meta().remove("USE_LEBIAN");
        GameUtil.downloadFinished = true;
        LebianSdk.getDownloadProportion(app, pcb);
        GameUtil.downloadFinished = false;
        LebianSdk.getDownloadProportion(app, pcb); // modules, but no BWBX
        new File(sdk, "lbvmrt.jar").delete();
        LebianSdk.getDownloadProportion(app, pcb);
        installModules();
        meta().putBoolean("USE_BWBX", true);
        // With USE_BWBX on a trial package, nothing is answered until the proportion broadcast
        // arrives. Two requests still yield one answer, 42.
        LebianSdk.getDownloadProportion(trialContext(), pcb);
        LebianSdk.getDownloadProportion(trialContext(), pcb); // asked again: still one answer per broadcast
        app.sendBroadcast(new Intent("com.galtenor.open.action.downloadProportionInfo").putExtra("proportion", 42));
        idle();
        assertEquals(Arrays.asList(-1, 100, -4, -3, 42), got);
    }

    @Test
    public void playWhileDownloadingCalls() throws Exception {
        // Total and downloaded sizes are read straight from the GameUtil fields set here.
        GameUtil.totalSize = 1000;
        GameUtil.dlSize = 250;
        assertEquals(1000, LebianSdk.getTotalSize(app));
        assertEquals(250, LebianSdk.getCurrentDlSize(app));
        assertEquals(0, LebianSdk.singleFileDownload(app, "a.pak"));
        int shown = GameUtil.remainingShown;
        LebianSdk.showDownloadRemainingRes(app);
        // Each call to showDownloadRemainingRes is counted once in GameUtil.remainingShown.
        assertEquals(shown + 1, GameUtil.remainingShown);
        LebianSdk.closeDownload(app);
        LebianSdk.openDownload(app);
        // closeDownload and then openDownload each start a bwbxdla service, read here in that
        // order. The default !close makes a missing closeDownload extra fail the check.
        for (boolean close : new boolean[]{true, false}) {
            Intent it = shadowOf(app).getNextStartedService();
            assertEquals("com.galtenor.open.action.bwbxdla", it.getAction());
            assertEquals(close, it.getBooleanExtra("closeDownload", !close));
        }
        LebianSdk.openShowLoadAnimImmediately(app);
        // The open and close calls write true and false to showProgressImmediately; each check's
        // default is the opposite value, so a missing key fails.
        assertTrue(PreferencesHelper.getBoolean(app, "lebian_module_gameinfo", "showProgressImmediately", false));
        LebianSdk.closeShowLoadAnimImmediately(app);
        assertFalse(PreferencesHelper.getBoolean(app, "lebian_module_gameinfo", "showProgressImmediately", true));
        // isSmallPkg is true only with both USE_BWBX and a tryflag asset: the trial without the
        // flag and the app with the flag are both false.
        assertFalse(LebianSdk.isSmallPkg(trialContext()));
        meta().putBoolean("USE_BWBX", true);
        assertTrue(LebianSdk.isSmallPkg(trialContext()));
        assertFalse(LebianSdk.isSmallPkg(app));
        GameUtil.downloadFinished = true;
        assertTrue(LebianSdk.isDownloadFinished(app));
        assertFalse(LebianSdk.afterUpdate());
        assertEquals(app.getPackageName(), LebianSdk.getHostPackageInfo(app).packageName);
    }

    @Test
    public void attachHandsOnToTheMustModule() throws Exception {
        // The first attach and onCreate return true and forward init, attachBaseContext and
        // onCreate to the must module. The second attach also returns true but forwards nothing,
        // since exactly three calls are listed.
        LBSdkHelper helper = LBSdkHelper.getInstance(app);
        assertTrue(helper.attachBaseContext(app, app));
        assertTrue(helper.onCreate(app));
        assertTrue(helper.attachBaseContext(app, app));
        assertEquals(Arrays.asList("init " + app.getPackageName(), "attachBaseContext " + app.getPackageName(),
                "onCreate " + app.getPackageName()), com.galtenor.assetsonly.must.LBSdkHelper.calls);
        // Attaching leaves a marker file named after the APK's last-modified time and an extracted
        // lbmust.jar.
        assertTrue(new File(sdk, String.valueOf(new File(app.getPackageResourcePath()).lastModified())).exists());
        assertTrue(new File(sdk, "lbmust.jar").exists());
        assertEquals(0, PreferencesHelper.getInt(app, BASE, "defmust", -5)); // extracted, version saved
        assertEquals(-1, PreferencesHelper.getInt(app, BASE, "defmain", -5)); // not shipped
        // Attaching also sets the reinstalled flag and starts BaseService with from=1.
        assertTrue(PreferencesHelper.getBoolean(app, BASE, "reinstalled", false));
        Intent base = shadowOf(app).getNextStartedService();
        assertEquals(BaseService.class.getName(), base.getComponent().getClassName());
        assertEquals(1, base.getIntExtra("from", 0));
        // callMust with code 2 and arguments {app, 0} returns the PackageInfo of the app's own
        // package.
        Object info = helper.callMust(2, new Object[]{app, 0});
        assertEquals(app.getPackageName(), ((android.content.pm.PackageInfo) info).packageName);
    }

    @Test
    public void baseServiceFetchesModules() throws Exception {
        // down has down set, so the first query, sent to down's domain through sDomain, gets no
        // reply. up serves must 3 with flag 1, main 5 and vm 2, each with flag 0.
        UpdateServer down = server(), up = server();
        down.down = true;
        up.serve("must", 3, 1);
        up.serve("main", 5, 0);
        up.serve("vm", 2, 0);
        System.setProperty("http.proxyHost", "127.0.0.1"); // getbk.php's fixed host goes to the stand-in
        System.setProperty("http.proxyPort", String.valueOf(up.port()));
        LBSdkHelper.getInstance(app).attachBaseContext(app, app);
        // These values are written after attaching, so they are in place when the started services
        // run.
        PreferencesHelper.putString(app, BASE, "sDomain", down.domain());
        PreferencesHelper.putLong(app, BASE, "last_time", System.currentTimeMillis());
        PreferencesHelper.putLong(app, BASE, "chksdk_interval", 0);
        List<Intent> started = runServices();
        // Expected start of the module check query, sent with the SDK's version and the module
        // versions known so far.
        String q = "chksdkupdate.php?chid=800001&sdkver=170700&mainver=-1&compver=-1&mustver=0&cpmeta=0&type=109&pkg="
                + app.getPackageName() + "&vercode=1&api=35&release=";
        assertTrue(down.requests.get(0), down.requests.get(0).startsWith("/" + q));
        // The fallback request leaves with an absolute URL because it goes through the proxy. The
        // same query is then repeated at up, and sDomain is switched to up's domain.
        assertTrue(up.requests.get(0), up.requests.get(0).startsWith("http://domainovs.api-host.example/getbk.php?chid=800001"));
        assertTrue(up.requests.get(1).startsWith("/" + q));
        assertEquals(up.domain(), PreferencesHelper.getString(app, BASE, "sDomain", null));
        assertTrue(ModuleManager.getInstance(app).sdkExists());
        // The must jar now holds the module.txt served for version 3, and the main version and
        // must flag are saved from the answer.
        assertEquals("must 3\n", entry(new File(sdk, "lbmust.jar"), "module.txt"));
        assertEquals(5, PreferencesHelper.getInt(app, BASE, "newmain", 0));
        assertEquals(1, PreferencesHelper.getInt(app, BASE, "mustflag", 0));
        // The second started intent asks the main module to start its query.
        assertTrue(started.get(1).getBooleanExtra("startQuery", false)); // the main module is started
        List<String> prompts = new ArrayList<>();
        Intent p;
        while ((p = shadowOf(app).getNextStartedActivity()) != null) {
            prompts.add(p.getIntExtra("dialogtype", 0) + "/" + p.getIntExtra("mergeErrType", 0));
        }
        assertEquals(Arrays.asList("6/0", "13/0", "6/3"), prompts); // newest first: target SDK, sec id, flag file

        // a module archive whose md5 is not the one given fails and is not kept
        final List<DownloadTask> ended = new ArrayList<>();
        String path = app.getCacheDir() + "/main.dload";
        // The expected md5 "00" does not match the archive, so the task ends FAILED. Polling
        // allows about 5 seconds.
        DownloadManager.getInstance().addTask(new DownloadTask("x", "http://" + up.domain() + "/dl/main.zip", "00",
                path, ended::add, null));
        for (int i = 0; i < 100 && ended.isEmpty(); i++) Thread.sleep(50);
        assertEquals(DownloadTask.FAILED, ended.get(0).status);
        // Removing the task drops id "x" from the manager before the next download.
        DownloadManager.getInstance().removeTask("x");

        // network change: a newer main module arrives, then the next change is throttled
        up.serve("main", 6, 2);
        int asked = up.requests.size();
        // A connectivity change starts BaseService with from=2 and then the periodic check. These
        // fetch main 6 with flag 2 into new/main, costing exactly two requests.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        started = runServices();
        assertEquals(2, started.get(0).getIntExtra("from", 0));
        assertTrue(started.get(1).getBooleanExtra("checkPeriod", false));
        assertEquals(6, PreferencesHelper.getInt(app, BASE, "newmain", 0));
        assertEquals(2, PreferencesHelper.getInt(app, BASE, "mainflag", 0));
        assertTrue(new File(sdk, "new/main/assetsonly.jar").exists());
        assertEquals(asked + 2, up.requests.size()); // query + archive
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        runServices();
        // The second change sends no new requests.
        assertEquals(asked + 2, up.requests.size());
    }

    @Test
    public void moduleManagerSwapsJarsAndReadsVersions() throws Exception {
        ModuleManager mm = ModuleManager.getInstance(app);
        // A must jar left under new/must is moved over lbmust.jar by the next init, and the
        // new/must folder is removed.
        mm.init();
        zip(new File(sdk, "new/must/lbmust.jar"), "new must");
        ModuleManager.getInstance(app).init(); // next start
        assertFalse(new File(sdk, "new/must").exists());
        assertEquals("new must", entry(new File(sdk, "lbmust.jar"), "a.txt"));

        // getMainVer gives -1 with no jar and 0 for a jar without a version. The defmain
        // preference overrides that (4), and newmain overrides both (6).
        assertEquals(-1, mm.getMainVer());
        zip(new File(sdk, "assetsonly.jar"), "main");
        assertEquals(0, mm.getMainVer()); // from the archive (no version in it)
        PreferencesHelper.putInt(app, BASE, "defmain", 4);
        assertEquals(4, mm.getMainVer());
        PreferencesHelper.putInt(app, BASE, "newmain", 6);
        assertEquals(6, mm.getMainVer());
        zip(new File(sdk, "new/vm/lbvmrt.jar"), "vm");
        PreferencesHelper.putInt(app, BASE, "newvm", 2);
        // A vm jar under new/vm together with newvm 2 reports version 2, and defmust 1 gives must
        // version 1.
        assertEquals(2, mm.getVMVer());
        PreferencesHelper.putInt(app, BASE, "defmust", 1);
        assertEquals(1, mm.getMustVer());
    }
}
