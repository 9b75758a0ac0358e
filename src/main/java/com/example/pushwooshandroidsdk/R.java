package com.example.pushwooshandroidsdk;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020047;
    }
    public static final class layout {
        public static final int notification=0x7f030020;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }

    public static final class id {
        public static final int image = 0x7f0b006b;
    }

}
