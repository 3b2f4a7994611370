// Stand-in for the Qiniu SDK's UploadOptions: the app passes none, so it has no options.
package com.qiniu.android.storage;

/**
 * Empty here, unlike Qiniu's options class.
 */
public final class UploadOptions {
}
