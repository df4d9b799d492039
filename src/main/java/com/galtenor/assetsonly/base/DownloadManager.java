/*
 * A process-wide singleton: addTask records a task by type and starts a thread that sets its
 * status to RUNNING, then to DONE or FAILED, and then calls the listener. The task map is only
 * touched under the instance lock. The status field is volatile, so getStatus sees the download
 * thread's latest write.
 */
package com.galtenor.assetsonly.base;

import com.galtenor.assetsonly.util.SdkLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs downloads on their own threads. Tasks are kept by type until the owner removes them;
 * getStatus gives 0 for a type with no task. A finished file is checked against the task's md5,
 * and the listener always hears the end (DONE or FAILED).
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static DownloadManager instance;
    private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

    public interface DownloadListener {
        void onDownloadTaskUpdate(DownloadTask task);
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void addTask(final DownloadTask task) {
        synchronized (this) {
            // A task with the same type replaces the earlier one in the map. The earlier thread
            // keeps running on its own reference, but getStatus then reports the new task.
            tasks.put(task.type, task);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.status = DownloadTask.RUNNING;
                task.status = download(task) ? DownloadTask.DONE : DownloadTask.FAILED;
                SdkLog.log(TAG, "task " + task.type + " status=" + task.status);
                // The listener runs on the download thread, not on the caller's thread, so a
                // listener that updates UI must switch threads itself.
                if (task.listener != null) {
                    task.listener.onDownloadTaskUpdate(task);
                }
            }
        }, "lb-download-" + task.type).start();
    }

    public synchronized int getStatus(String type) {
        DownloadTask task = tasks.get(type);
        return task == null ? 0 : task.status;
    }

    public synchronized void removeTask(String type) {
        tasks.remove(type);
    }

    private boolean download(DownloadTask task) {
        HttpURLConnection conn = null;
        try {
            File file = new File(task.savePath);
            // The result of mkdirs is not checked. A folder that could not be made shows up as an
            // exception when the file is opened, and that exception becomes false.
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(NetworkUtil.TIMEOUT);
            conn.setReadTimeout(NetworkUtil.TIMEOUT);
            // Only 200 counts as success. For example, a 206 or 304 answer also returns false.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                SdkLog.log(TAG, task.url + " -> " + conn.getResponseCode());
                return false;
            }
            // Try-with-resources closes both streams before the md5 is computed, so the hash reads
            // the complete written file.
            try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = is.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
            }
            String md5 = BaseUtil.getFileMd5(task.savePath);
            // The comparison ignores case, so a hex digest in upper or lower case matches. A null
            // task md5 never matches.
            if (md5 == null || !md5.equalsIgnoreCase(task.md5)) {
                SdkLog.log(TAG, task.url + " md5 " + md5 + " != " + task.md5);
                return false;
            }
            return true;
        } catch (Exception e) {
            SdkLog.log(TAG, task.url + " e=" + e);
            return false;
        } finally {
            // This runs on every path, including the early returns and the exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
