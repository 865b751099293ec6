/*
 * Plain holder for a resumable download's progress. start and length are ints, so they count bytes
 * only up to about 2 GiB.
 */
package cn.com.garrivik.update;

/**
 * Where an APK download stopped, kept to resume it: bytes done, the file's length, its URL and the
 * file it goes to.
 */
public class DownLoadInfo {
    public int start;
    public int length;
    public String url;
    public String savePath;
}
