package androidx.recyclerview;

public final class R {

    private R(){}

    public static final class attr {

        private attr(){}

        public static final int fastScrollEnabled = 0x7F0400E0;
        public static final int fastScrollHorizontalThumbDrawable = 0x7F0400E1;
        public static final int fastScrollHorizontalTrackDrawable = 0x7F0400E2;
        public static final int fastScrollVerticalThumbDrawable = 0x7F0400E3;
        public static final int fastScrollVerticalTrackDrawable = 0x7F0400E4;
        public static final int layoutManager = 0x7F04012B;
        public static final int recyclerViewStyle = 0x7F040206;
        public static final int reverseLayout = 0x7F04020B;
        public static final int spanCount = 0x7F040229;
        public static final int stackFromEnd = 0x7F040238;
    }

    public static final class dimen {

        private dimen(){}

        public static final int fastscroll_default_thickness = 0x7F070074;
        public static final int fastscroll_margin = 0x7F070075;
        public static final int fastscroll_minimum_range = 0x7F070076;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7F070084;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7F070085;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7F070086;
    }

    public static final class id {

        private id(){}

        public static final int item_touch_helper_previous_elevation = 0x7F0900D2;
    }


    public static final class styleable {

        private styleable(){}

        public static final int[] RecyclerView = {
                0x010100C4, 0x010100EB, 0x010100F1,
                0x7F0400E0, 0x7F0400E1, 0x7F0400E2,
                0x7F0400E3, 0x7F0400E4, 0x7F04012B,
                0x7F04020B, 0x7F040229, 0x7F040238,
                };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;
    }
}
