package com.cynora.core.app.ws;

/**
 * Raw answer of a web service call: the whole body (the HTTP status code is not kept).
 * It is also used as a Gson target when the caller only needs to know that the body was a JSON
 * object (RemindPasswordRequest, CommentRequest): its field is transient, so Gson ignores the
 * keys of the body and any JSON object gives a non-null, empty WsResponse.
 */
public class WsResponse {

    private transient String responseString;

    public WsResponse() {
    }

    public WsResponse(int status, String responseString) {
        this.responseString = responseString;
    }

    public String getResponseString() {
        return responseString;
    }
}
