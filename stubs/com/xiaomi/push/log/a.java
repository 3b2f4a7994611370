// Stand-in for the push SDK's log packer com.xiaomi.push.log.a: zips the log files of a period into one file.
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class a {
    private int mLevel = Deflater.DEFAULT_COMPRESSION;

    // The zip compression level, 0 to 9.
    public void a(int level) {
        mLevel = level;
    }

    // Packs the files of <files dir>/logs last written between the two dates into one zip in the
    // folder; null when there is none or the zip can't be written.
    public File a(Context context, Date start, Date end, File folder) {
        File[] files = new File(context.getFilesDir(), "logs").listFiles();
        List<File> logs = new ArrayList<File>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                long modified = file.lastModified();
                if (file.isFile() && modified >= start.getTime() && modified <= end.getTime()) {
                    logs.add(file);
                }
            }
        }
        if (logs.isEmpty()) {
            return null;
        }
        File packed = new File(folder, "log-" + start.getTime() + "-" + end.getTime() + ".zip");
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(packed));
            try {
                out.setLevel(mLevel);
                byte[] buffer = new byte[8192];
                for (File log : logs) {
                    out.putNextEntry(new ZipEntry(log.getName()));
                    InputStream in = new FileInputStream(log);
                    try {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        in.close();
                    }
                    out.closeEntry();
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            packed.delete();
            return null;
        }
        return packed;
    }
}
