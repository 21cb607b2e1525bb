package com.daldavel.apponly_lib;

public final class R {
    public static final class string {
		public static final int app_update_title = 0x7f040001;
		public static final int app_update_desc = 0x7f040002;
		public static final int app_update_button_update = 0x7f040003;
		public static final int app_update_button_later = 0x7f040004;
		public static final int app_update_button_ok = 0x7f040005;
		public static final int app_no_update_desc = 0x7f040006;
    }
    
    public static final class style {
		public static final int APOGameListDialog = 0x7f050001;
    }
    
}
