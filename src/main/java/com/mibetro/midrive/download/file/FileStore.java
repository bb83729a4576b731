package com.mibetro.midrive.download.file;

/**
 * Names the local file a url is downloaded to.
 */
public interface FileStore {

    String generate(String url);
}
