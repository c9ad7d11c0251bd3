package me.dm7.barcodescanner.zxing;

public final class R {
    public static final class color {
        public static final int viewfinder_border = 0x7f080045;
        public static final int viewfinder_laser = 0x7f080046;
        public static final int viewfinder_mask = 0x7f080047;
    }

    public static final class id {
        public static final int camera_preview = 0x7f0a00c1;
        public static final int view_finder_view = 0x7f0a00c2;
    }

    public static final class integer {
        public static final int viewfinder_border_length = 0x7f0b0006;
        public static final int viewfinder_border_width = 0x7f0b0007;
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 0x7f03003f;
    }
}
