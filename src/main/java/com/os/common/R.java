package com.os.common;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int videoView = 2131296551;

        private id() {
        }
    }

    public static final class layout {
        public static final int videoview = 2131492938;

        private layout() {
        }
    }

    public static final class raw {
        public static final int videosplash = 2131689472;

        private raw() {
        }
    }
}
