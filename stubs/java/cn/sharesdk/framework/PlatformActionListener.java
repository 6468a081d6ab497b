// A plain stand-in for the sign-in and share service's PlatformActionListener, written from the
// app's callers: how a Platform answers authorize, showUser and share.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
