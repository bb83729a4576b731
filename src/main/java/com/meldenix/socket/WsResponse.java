package com.meldenix.socket;

import com.google.gson.JsonElement;

/**
 * A frame from the device socket: {"type":T,"obj":{"code":C,"object":{...}}}. The object is kept as
 * parsed JSON, so its toString is the JSON text typed listeners parse into a {@link Payload}.
 */
public class WsResponse {
    private Integer type;
    private ResponseBody obj;

    public Integer getType() {
        return type;
    }

    public ResponseBody getObj() {
        return obj;
    }

    public static class ResponseBody {
        private int code;
        private JsonElement object;

        public int getCode() {
            return code;
        }

        public JsonElement getObject() {
            return object;
        }
    }

    /**
     * Base of the typed payloads carried in obj.object.
     */
    public static class Payload {
    }
}
