package com.mibetro.midrive.download.file;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Names a download after the MD5 of its whole url (query included), keeping the extension, so
 * two urls of one file name never share a file.
 */
public class DefaultFileNameGenerator extends FileNameGenerator {

    @Override
    public String generate(String url) {
        String name = super.generate(url);
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)) + extension;
        } catch (Exception e) {
            return String.valueOf(String.valueOf(url).hashCode()) + extension;
        }
    }
}
