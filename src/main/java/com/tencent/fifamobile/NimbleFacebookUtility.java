/*
 * Every method ignores its arguments and returns a fixed value (false, an empty string or true),
 * and showAFacebookDialog does nothing.
 */
package com.tencent.fifamobile;

import android.os.Bundle;

public class NimbleFacebookUtility {

    static boolean IsLoggedInToFacebook() {
        return false;
    }

    static String getAdvertisingId() {
        return "";
    }

    static boolean PostToWall(final String title, final String caption, final String description, final String url, final String imageurl) {
        return true;
    }

    static boolean SendInvite(final String titletext, final String messagetext) {
        return true;
    }

    static void showAFacebookDialog(final String method, final Bundle parameters) {
    }

    public static boolean openInviteDialog() {
        return true;
    }

    public static boolean hasGrantedPermission(String permission) {
        return false;
    }
}
