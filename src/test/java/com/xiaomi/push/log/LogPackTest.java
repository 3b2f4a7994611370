/*
 * Robolectric test that writes three log files with set modification times into files/logs, builds
 * c with a window from 1500000 to 2500000 ms, and calls its b and then its c. The assertions
 * expect three things: a zip of the files whose times fall in the window, placed in .logcache
 * under the external files directory; that file as the head of uploader.a; and an empty uploader.a
 * after the main looper idles. With read-only storage, task.a is expected to stay null and nothing
 * is queued.
 */
package com.xiaomi.push.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class LogPackTest {
    private Context context;
    private b uploader;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File logs = new File(context.getFilesDir(), "logs");
        logs.mkdirs();
        // Times are in milliseconds to match the Date window: 1000000 lies before 1500000 and is
        // left out, while 2000000 and 2400000 lie inside, so the zip should hold log1.txt and
        // log2.txt.
        writeLog(new File(logs, "log0.txt"), 1000000L);
        writeLog(new File(logs, "log1.txt"), 2000000L);
        writeLog(new File(logs, "log2.txt"), 2400000L);
        uploader = new b(context);
    }

    @Test
    public void packsThePeriodsLogsAndQueuesThePackedFile() throws Exception {
        // Writable external storage, the case in which a zip is expected.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        c task = new c(uploader, 9, new Date(1500000L), new Date(2500000L), "title", "description", false);

        task.b();
        assertEquals(new File(context.getExternalFilesDir(null), ".logcache"), task.a.getParentFile());
        List<String> names = new ArrayList<String>();
        ZipFile zip = new ZipFile(task.a);
        for (ZipEntry entry : Collections.list(zip.entries())) {
            names.add(entry.getName());
        }
        zip.close();
        assertEquals(Arrays.asList("log1.txt", "log2.txt"), names);

        task.c();
        assertSame(task.a, ((b.c) uploader.a.peek()).file);
        // The uploader then moves on through its queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(uploader.a.isEmpty());
    }

    @Test
    public void nothingIsPackedOrQueuedWithoutWritableExternalStorage() {
        // Read-only storage, the case in which nothing is expected to be written or queued.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        c task = new c(uploader, 9, new Date(1500000L), new Date(2500000L), "title", "description", false);

        task.b();
        task.c();
        assertNull(task.a);
        assertTrue(uploader.a.isEmpty());
    }

    private static void writeLog(File file, long lastModified) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write("log " + file.getName());
        writer.close();
        file.setLastModified(lastModified);
    }
}
