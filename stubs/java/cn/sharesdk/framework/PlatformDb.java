// A plain stand-in for the sign-in and share service's PlatformDb, written from the app's
// callers: the account a Platform holds after its stand-in sign-in (see Platform).
package cn.sharesdk.framework;

public class PlatformDb {
    private String token;
    private String userId;
    private String userName;
    private String userIcon;

    void signIn(String token, String userId, String userName, String userIcon) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    void removeAccount() {
        signIn(null, null, null, null);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /**
     * Only checks that a token is present; no expiry is kept, unlike the library's PlatformDb.
     */
    public boolean isValid() {
        return token != null;
    }
}
