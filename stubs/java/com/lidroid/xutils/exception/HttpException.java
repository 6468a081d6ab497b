// A small working replacement of xUtils 2's HttpException, written from the app's callers:
// the error handed to RequestCallBack.onFailure (an HTTP status code, or 0 for an I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    /** The HTTP status of a non-2xx answer; 0 when the request failed with an I/O error. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
