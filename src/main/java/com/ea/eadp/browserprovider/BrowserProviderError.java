package com.ea.eadp.browserprovider;

/**
 * Error codes reported to the native side under the domain "eadp::BrowserProviderError".
 */
public class BrowserProviderError
{
    public enum Code
    {
        WEB_VIEW_NOT_SUPPORTED(1),
        WEB_VIEW_DISABLED(2),
        WEB_VIEW_EXCEPTION(3);

        private final int mValue;

        Code(int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }
    }
}
