// A small working replacement of xUtils 2's RequestParams, written from the app's callers:
// body fields in the order added; a File field makes the body multipart/form-data.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds body fields only; the library's RequestParams also takes query-string fields and headers.
 */
public class RequestParams {
    /** Each entry is {name, String or File}. */
    private final List<Object[]> body = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        body.add(new Object[] { name, value });
    }

    public void addBodyParameter(String name, File file) {
        body.add(new Object[] { name, file });
    }

    public List<Object[]> getBodyParams() {
        return body;
    }

    public boolean isMultipart() {
        for (Object[] p : body) {
            if (p[1] instanceof File) {
                return true;
            }
        }
        return false;
    }
}
