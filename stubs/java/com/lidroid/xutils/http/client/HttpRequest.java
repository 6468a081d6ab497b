// A small working replacement of xUtils 2's HttpRequest, written from the app's callers:
// only the HttpMethod enum that HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    /**
     * Only GET and POST; the library has more methods.
     */
    public enum HttpMethod { GET, POST }
}
