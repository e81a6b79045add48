// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (a sign-in and sharing service, not served by any
// registry). Only what the app calls; there is nothing to initialise.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /**
     * Does nothing, unlike ShareSDK's initSDK, which sets the SDK up.
     */
    public static void initSDK(Context context) {
    }
}
