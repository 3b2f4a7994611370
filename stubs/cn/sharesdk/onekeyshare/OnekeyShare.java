// Stand-in for ShareSDK's OnekeyShare: opens the platform list page, OnekeyShareActivity.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * The manifest must declare OnekeyShareActivity; no platform service is reached.
 */
public class OnekeyShare {
    private ShareContentCustomizeCallback mCallback;

    // No platform client is ever asked to sign in here.
    public void disableSSOWhenAuthorize() {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCallback = callback;
    }

    public void show(Context context) {
        OnekeyShareActivity.sCallback = mCallback;
        Intent intent = new Intent(context, OnekeyShareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
