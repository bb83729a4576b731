/*
 * Turns the ApnRequest response into the DnsHost list that fetchDnsHosts' Single emits, or fails
 * that Single with a CustomException when the request fails or yields no hosts.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import com.mibetro.dashcam.model.ApnResponse;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.protobuf.nano.WwanProtos;

import io.reactivex.SingleEmitter;

import java.util.List;

import callback.ResponseCallback2;

class DnsResponseCallback implements ResponseCallback2<ApnResponse> {
    final CellularActiveFragment fragment;
    final SingleEmitter emitter;

    DnsResponseCallback(CellularActiveFragment fragment, SingleEmitter emitter) {
        super();
        this.fragment = fragment;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        emitter.onError(new CustomException(-1, "getDNS fail"));
    }

    @Override
    public void onResponse(ApnResponse response) {
        WwanProtos.Wwan.DnsHost.List list = null;
        if (response.getDnsHosts() != null && response.getDnsHosts().size() > 0) {
            list = new WwanProtos.Wwan.DnsHost.List();
            list.list = new WwanProtos.Wwan.DnsHost[response.getDnsHosts().size()];
            for (int i = 0; i < response.getDnsHosts().size(); i++) {
                List<String> item = response.getDnsHosts().get(i);
                if (item.size() < 2) {
                    continue;
                }
                WwanProtos.Wwan.DnsHost dnsHost = new WwanProtos.Wwan.DnsHost();
                dnsHost.host = item.get(0);
                dnsHost.ip = item.get(1);
                list.list[i] = dnsHost;
            }
        }
        if (list != null) {
            emitter.onSuccess(list);
        } else {
            emitter.onError(new CustomException(-1, "getDNS empty"));
        }
    }
}
