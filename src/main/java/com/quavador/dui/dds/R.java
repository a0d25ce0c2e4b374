package com.quavador.dui.dds;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int icon = 2131231160;

        private drawable() {
        }
    }
}
