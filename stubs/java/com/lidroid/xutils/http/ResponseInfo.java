// A small working replacement of xUtils 2's ResponseInfo, written from the app's callers:
// the answer handed to RequestCallBack.onSuccess (the body text, or the downloaded File).
package com.lidroid.xutils.http;

/**
 * Only result and statusCode; the library's ResponseInfo also exposes the response headers.
 */
public class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
