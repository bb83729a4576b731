package com.mibetro.midrive.download.file;

/**
 * FileStore for files kept under their own name (the url's last path segment).
 */
public class LocalFileStore extends FileNameGenerator {
}
