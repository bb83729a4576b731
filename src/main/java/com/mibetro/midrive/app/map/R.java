package com.mibetro.midrive.app.map;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int end_marker = 2131231697;

        public static int marker_bg = 2131231986;

        public static int marker_left_drawable = 2131231987;

        public static int pink_dot = 2131232131;

        public static int start_marker = 2131232246;

        private drawable() {
        }
    }

    public static final class id {
        public static int img = 2131362599;

        public static int iv = 2131362652;

        public static int map = 2131362932;

        public static int map_root = 2131362936;

        public static int text = 2131363674;

        public static int text_container = 2131363717;

        public static int tvKm = 2131363910;

        private id() {
        }
    }

    public static final class layout {
        public static int custom_marker_start_or_end = 2131558573;

        public static int custom_marker_view = 2131558574;

        public static int custom_marker_view_3 = 2131558575;

        public static int fragment_d_map = 2131558843;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int end_marker = 2131624554;

        public static int marker_bg = 2131625001;

        public static int start_marker = 2131625230;

        private mipmap() {
        }
    }

    public static final class string {
        public static int mapbox_access_token = 2131823034;

        private string() {
        }
    }
}
