package com.mibetro.midrive.base.model;

import java.util.Map;

/**
 * An HTTP request a web page asks the app to send for it; the reply goes back to the page under
 * requestCode or operateId.
 */
public class ProxyRequest {

    public String url;

    public String requestBody;

    public Map<String, String> headers;

    public String requestCode;

    public String operateId;

    public String data;
}
