// Stand-in for the push SDK's file helper com.xiaomi.channel.commonutils.file.c: whether external storage is writable.
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

public class c {
    public static boolean d() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
