/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here: the real one calls
 * Facebook's servers at start. This one does nothing.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
