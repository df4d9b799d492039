package com.galtenor.assetsonly.base;

/**
 * One module the update server offers: type (main, must or vm), flag, archive url, version, size
 * and the archive's md5.
 */
public class UpdateInfo {
    public String type;
    public String flag;
    public String url;
    public int version;
    public long size;
    public String md5;

    public UpdateInfo(String type, String flag, String url, int version, long size, String md5) {
        this.type = type;
        this.flag = flag;
        this.url = url;
        this.version = version;
        this.size = size;
        this.md5 = md5;
    }
}
