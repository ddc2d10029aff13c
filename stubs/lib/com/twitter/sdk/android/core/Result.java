// Stand-in for com.twitter.sdk.android.core.Result: the data of a successful Twitter call.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;
    public final Object response;

    public Result(T data, Object response) {
        this.data = data;
        this.response = response;
    }
}
