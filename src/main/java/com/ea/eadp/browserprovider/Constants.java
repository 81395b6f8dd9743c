/*
 * Intent extra keys shared by the browser-provider activities; CustomTabActivity reads EXTRA_URL
 * and returns EXTRA_REDIRECT_URL or EXTRA_ERROR.
 */
package com.ea.eadp.browserprovider;

public class Constants
{
    public static final String EXTRA_URL = "com.ea.eadp.browserprovider.EXTRA_URL";
    public static final String EXTRA_REDIRECT_URL = "com.ea.eadp.browserprovider.EXTRA_REDIRECT_URL";
    public static final String EXTRA_CPP_OBJ = "com.ea.eadp.browserprovider.EXTRA_CPP_OBJ";
    public static final String EXTRA_ERROR = "com.ea.eadp.browserprovider.EXTRA_ERROR";
}
