/*
 * Mutable holder for a host, an apnList kept as a fastjson JSONArray, and dnsHosts as nested
 * string lists; nothing is set on construction, so each getter returns null until its setter runs.
 */
package com.mibetro.dashcam.model;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

public class ApnResponse {
    private String       host;
    private JSONArray apnList;
    private List<List<String>>  dnsHosts;

    public JSONArray getApnList() {
        return apnList;
    }

    public List<List<String>> getDnsHosts() {
        return dnsHosts;
    }

    public String getHost() {
        return host;
    }

    public void setApnList(JSONArray apnList) {
        this.apnList = apnList;
    }

    public void setDnsHosts(List<List<String>> dnsHosts) {
        this.dnsHosts = dnsHosts;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
