package com.galtenor.assetsonly.base;

/**
 * A file to fetch: url into savePath, checked against md5. The listener hears the end, with
 * status DONE or FAILED; tag is the caller's.
 */
public class DownloadTask {
    public static final int WAITING = 1;
    public static final int RUNNING = 2;
    public static final int DONE = 4;
    public static final int FAILED = 5;

    public String type;
    public String url;
    public String md5;
    public String savePath;
    public DownloadManager.DownloadListener listener;
    public Object tag;
    public volatile int status = WAITING;

    public DownloadTask(String type, String url, String md5, String savePath,
                        DownloadManager.DownloadListener listener, Object tag) {
        this.type = type;
        this.url = url;
        this.md5 = md5;
        this.savePath = savePath;
        this.listener = listener;
        this.tag = tag;
    }
}
