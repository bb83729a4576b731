package com.scwang.smartrefresh.horizontal;

public final class R {
    private R() {
    }

    public static final class string {
        public static int srl_component_falsify = 2131823684;

        private string() {
        }
    }
}
