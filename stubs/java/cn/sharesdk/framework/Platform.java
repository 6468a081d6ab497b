// A plain stand-in for the sign-in and share service's Platform, written from the app's callers.
// No real sign-in or share happens. Every answer is posted to the main looper:
// - authorize()/showUser(): "signs in" a user derived from the platform name: user id = the
//   name's hash as 10 digits, token = "standin-<name>-<user id>" (so its last 10 characters are
//   the user id), user name "<name> user", no icon; then onComplete(this, ACTION_USER_INFOR (or
//   ACTION_AUTHORIZING), {id, nickname, icon}).
// - share(params): records params (Platform.getLastShared(name), Platform.getShareCount(name))
//   and answers onComplete(this, ACTION_SHARE, {}).
// Platform.setStandInError(t) makes the next answers onError(this, action, t) instead (null
// clears it).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private static final Map<String, ShareParams> LAST_SHARED = new HashMap<String, ShareParams>();
    private static final Map<String, Integer> SHARE_COUNT = new HashMap<String, Integer>();
    private static volatile Throwable standInError;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    /** true: no single sign-on through an installed client (kept, not used by the stand-in). */
    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    public boolean isSSODisabled() {
        return ssoDisabled;
    }

    public boolean isValid() {
        return db.isValid();
    }

    public void removeAccount() {
        db.removeAccount();
    }

    public void authorize() {
        signIn();
        answer(ACTION_AUTHORIZING, new HashMap<String, Object>());
    }

    /** account is ignored: the answer is always the stand-in user of this platform. */
    public void showUser(String account) {
        signIn();
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("id", db.getUserId());
        user.put("nickname", db.getUserName());
        user.put("icon", db.getUserIcon());
        answer(ACTION_USER_INFOR, user);
    }

    public void share(ShareParams params) {
        synchronized (LAST_SHARED) {
            LAST_SHARED.put(name, params);
            Integer n = SHARE_COUNT.get(name);
            SHARE_COUNT.put(name, n == null ? 1 : n + 1);
        }
        answer(ACTION_SHARE, new HashMap<String, Object>());
    }

    /** What was last shared to the platform of that name, or null. */
    public static ShareParams getLastShared(String platformName) {
        synchronized (LAST_SHARED) {
            return LAST_SHARED.get(platformName);
        }
    }

    public static int getShareCount(String platformName) {
        synchronized (LAST_SHARED) {
            Integer n = SHARE_COUNT.get(platformName);
            return n == null ? 0 : n;
        }
    }

    public static void clearShared() {
        synchronized (LAST_SHARED) {
            LAST_SHARED.clear();
            SHARE_COUNT.clear();
        }
    }

    public static void setStandInError(Throwable error) {
        standInError = error;
    }

    private void signIn() {
        String userId = String.format("%010d", name.hashCode() & 0x7fffffffL);
        db.signIn("standin-" + name + "-" + userId, userId, name + " user", "");
    }

    /**
     * Answers always reach the listener on the main thread, and only as onComplete or onError,
     * never onCancel. The library calls the listener off the main thread and uses onCancel when
     * the user backs out of authorization.
     */
    private void answer(final int action, final HashMap<String, Object> res) {
        final Throwable error = standInError;
        new Handler(Looper.getMainLooper()).post(() -> {
            PlatformActionListener l = listener;
            if (l == null) {
                return;
            }
            if (error != null) {
                l.onError(Platform.this, action, error);
            } else {
                l.onComplete(Platform.this, action, res);
            }
        });
    }

    /** What to share: title, text, links, image and comment (all optional). */
    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public ShareParams() {
        }

        public ShareParams(HashMap<String, Object> values) {
            if (values != null) {
                this.values.putAll(values);
            }
        }

        public void set(String key, Object value) {
            values.put(key, value);
        }

        public Object get(String key) {
            return values.get(key);
        }

        public HashMap<String, Object> toMap() {
            return new HashMap<String, Object>(values);
        }

        private String s(String key) {
            Object v = values.get(key);
            return v == null ? null : String.valueOf(v);
        }

        public void setTitle(String v) { set("title", v); }
        public String getTitle() { return s("title"); }
        public void setText(String v) { set("text", v); }
        public String getText() { return s("text"); }
        public void setUrl(String v) { set("url", v); }
        public String getUrl() { return s("url"); }
        public void setTitleUrl(String v) { set("titleUrl", v); }
        public String getTitleUrl() { return s("titleUrl"); }
        public void setImagePath(String v) { set("imagePath", v); }
        public String getImagePath() { return s("imagePath"); }
        public void setImageUrl(String v) { set("imageUrl", v); }
        public String getImageUrl() { return s("imageUrl"); }
        public void setSite(String v) { set("site", v); }
        public String getSite() { return s("site"); }
        public void setSiteUrl(String v) { set("siteUrl", v); }
        public String getSiteUrl() { return s("siteUrl"); }
        public void setComment(String v) { set("comment", v); }
        public String getComment() { return s("comment"); }

        @Override
        public String toString() {
            return values.toString();
        }
    }
}
