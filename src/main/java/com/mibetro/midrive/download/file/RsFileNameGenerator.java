package com.mibetro.midrive.download.file;

/**
 * Names the driving-data (rs) file of a clip: the clip's file name with the extension ".rsd".
 */
public class RsFileNameGenerator extends FileNameGenerator {

    @Override
    public String generate(String url) {
        String name = super.generate(url);
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + ".rsd";
    }
}
