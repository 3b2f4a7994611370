package com.open.crop;

public final class R {
    public static final class drawable {
        public static final int clip_point = 0x7f020037;
        public static final int ic_launcher = 0x7f0200ec;
    }
}
