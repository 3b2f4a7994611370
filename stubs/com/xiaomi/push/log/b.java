// Stand-in for the push SDK's log uploader com.xiaomi.push.log.b: a queue of log tasks, run one after another.
package com.xiaomi.push.log;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public class b {
    final Context b;
    final ConcurrentLinkedQueue<Task> a = new ConcurrentLinkedQueue<Task>();

    // Tasks run on the looper of the thread that made this uploader.
    private final Handler mHandler = new Handler();

    private final Runnable mRunNext = new Runnable() {
        @Override
        public void run() {
            Task task = a.poll();
            if (task != null) {
                task.b();
                task.c();
            }
        }
    };

    public b(Context context) {
        b = context;
    }

    // Runs the next queued task after the delay, in milliseconds.
    static void access$2200(b owner, long delay) {
        owner.mHandler.postDelayed(owner.mRunNext, delay);
    }

    // A queued task: b() does its work, then c() queues what follows and moves on.
    abstract class Task {
        public abstract void b();

        public abstract void c();
    }

    // Uploads a packed log file.
    class c extends Task {
        final String title;
        final String description;
        final File file;
        final boolean force;

        c(String title, String description, File file, boolean force) {
            this.title = title;
            this.description = description;
            this.file = file;
            this.force = force;
        }

        // There is no log service to send the file to, so it stays where it was packed.
        @Override
        public void b() {
        }

        @Override
        public void c() {
            access$2200(b.this, 0L);
        }
    }
}
