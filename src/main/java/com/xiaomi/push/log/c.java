/*
 * Runs in two steps: b() creates a ".logcache" folder under h.b's external files directory and
 * stores in field a the File built from the level, the start and end dates and that folder. c()
 * passes a new c, made from the title, description, that file and the force flag, to h.a.add, but
 * only if the file exists. It then calls access$2200 on the owner with 0 in every case.
 */
package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

class c extends b.Task {
    final b h;
    File a;
    final int level;
    final Date c;
    final Date d;
    final String e;
    final String f;
    final boolean g;

    c(b owner, int level, Date startDate, Date endDate, String title, String description, boolean force) {
        owner.super();
        this.h = owner;
        this.level = level;
        this.c = startDate;
        this.d = endDate;
        this.e = title;
        this.f = description;
        this.g = force;
    }

    // Packs the logs of the given period into the external ".logcache" directory
    @Override
    public void b() {
        // When this check is false, field a stays null and c() skips straight to its final call.
        if (com.xiaomi.channel.commonutils.file.c.d()) {
            // Any NullPointerException inside this block is caught and dropped, which can leave
            // field a null.
            try {
                File cacheDir = new File(h.b.getExternalFilesDir(null) + "/.logcache");
                cacheDir.mkdirs();
                if (cacheDir.isDirectory()) {
                    a packer = new a();
                    packer.a(level);
                    a = packer.a(h.b, c, d, cacheDir);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    // Queues the packed file for upload, then continues immediately
    @Override
    public void c() {
        // A null or missing file skips the add, but the call after it still runs.
        if (a != null && a.exists()) {
            h.a.add(h.new c(e, f, a, g));
        }
        b.access$2200(h, 0L);
    }
}
