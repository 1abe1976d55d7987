package com.lanvera.app;

/** Application resource IDs. */
public final class R {

    private R() {}

    public static final class color {
        public static int royal = 0x7f060052;

        private color() {}
    }

    public static final class drawable {
        public static int empty = 0x7f08005e;
        public static int ic_launcher_background = 0x7f080067;
        public static int ic_launcher_monochrome = 0x7f080068;
        public static int ic_notification = 0x7f080069;
        public static int logo_mark = 0x7f08006a;
        public static int logo_word = 0x7f08006b;
        public static int logo_word_dark = 0x7f08006c;

        private drawable() {}
    }

    public static final class font {
        public static int document = 0x7f090000;
        public static int roboto = 0x7f090001;

        private font() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001e;

        private string() {}
    }

    public static final class style {
        public static int Theme_Lanvera = 0x7f10010e;

        private style() {}
    }

    public static final class xml {
        public static int data_extraction = 0x7f120000;
        public static int file_paths = 0x7f120001;

        private xml() {}
    }
}
