/*
 * Holds a proxied response: a code, data, a ProxyResponseHead, an operateId and a responseBody.
 */
package com.mibetro.midrive.base.model;

public class ProxyResponse {

    /**
     * Fields are public and also have getters and setters, so both paths read and write the same
     * values. code is an Integer and stays null until set.
     */
    public Integer code;

    public String data;

    public ProxyResponseHead head;

    public String operateId;

    public String responseBody;

    public Integer getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public ProxyResponseHead getHead() {
        return head;
    }

    public String getOperateId() {
        return operateId;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHead(ProxyResponseHead head) {
        this.head = head;
    }

    public void setOperateId(String operateId) {
        this.operateId = operateId;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }
}
