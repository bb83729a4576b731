package com.mibetro.midrive.download.file;

/**
 * Names a download after the last path segment of its url, without the query. For example
 * ".../clips/a.mp4?sig=1" gives "a.mp4".
 */
public class FileNameGenerator implements FileStore {

    @Override
    public String generate(String url) {
        if (url == null) {
            return "";
        }
        int end = url.indexOf('?');
        String path = end >= 0 ? url.substring(0, end) : url;
        int start = path.lastIndexOf('/') + 1;
        return path.substring(start);
    }
}
