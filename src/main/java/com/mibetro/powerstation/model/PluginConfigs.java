/*
 * Public-field holder whose interfaces entry carries a host and a backup host string.
 */
package com.mibetro.powerstation.model;

public class PluginConfigs {

    public Interfaces interfaces;


    public static class Interfaces {
        public String host;
        public String backupHost;
    }

    public static class ParamList {
        public String h5UserGuide;
    }


}
