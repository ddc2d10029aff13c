package com.cynora.core.app.ws;

/**
 * Raw answer of a web service call: HTTP status code and the whole body.
 * It is also used as a Gson target when the caller only needs to know that the body was a JSON
 * object (RemindPasswordRequest, CommentRequest): both fields are transient, so Gson ignores the
 * keys of the body and any JSON object gives a non-null, empty WsResponse.
 */
public class WsResponse {

    private transient int status;
    private transient String responseString;

    public WsResponse() {
    }

    public WsResponse(int status, String responseString) {
        this.status = status;
        this.responseString = responseString;
    }

    public String getResponseString() {
        return responseString;
    }
}
