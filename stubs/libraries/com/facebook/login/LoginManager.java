/*
 * Stand-in for the Facebook SDK's LoginManager, a sign-in service that is not rebuilt here: there
 * is never a Facebook session, so logging out does nothing.
 */
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
