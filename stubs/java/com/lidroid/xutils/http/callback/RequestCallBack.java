// A small working replacement of xUtils 2's RequestCallBack, written from the app's callers.
// HttpUtils calls every method on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * No onCancelled and no rate setting, which the library has.
 */
public abstract class RequestCallBack<T> {
    public void onStart() {
    }

    /** Upload progress (isUploading true) while the body is sent, then download progress. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
