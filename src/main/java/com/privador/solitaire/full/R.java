package com.privador.solitaire.full;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int ButtonBuy=0x7f060003;
        public static final int ButtonCancel=0x7f060005;
        public static final int ButtonOk=0x7f060004;
        public static final int DeviceId=0x7f060001;
        public static final int UnlockCode=0x7f060002;
        public static final int select_view=0x7f060000;
    }
    public static final class layout {
        public static final int select=0x7f030000;
        public static final int upgrade=0x7f030001;
    }
    public static final class raw {
        public static final int themfish_place_cards=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
