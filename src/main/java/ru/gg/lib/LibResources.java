/*
 * Re-exports the app's generated resource ids under nested classes named like R's own (string,
 * bool, layout, id), so library code can refer to its strings, availability flag, dialog layout
 * and social buttons through one class. Each constant copies the matching R value. A new resource
 * the library needs gets a field here under the same name.
 */
package ru.gg.lib;

import ru.gg.dualsim.R;

/**
 * The library's resource ids, as aapt gives them in the app's R.
 */
public final class LibResources {
    /**
     * A holder of constants only, never instantiated.
     */
    private LibResources() {
    }

    public static final class string {
        public static final int ads_dialog_text = R.string.ads_dialog_text;
        public static final int app_name = R.string.app_name;
        public static final int copyright = R.string.copyright;
        public static final int dialog_info_button_text = R.string.dialog_info_button_text;
        public static final int later = R.string.later;
        public static final int market_link_app = R.string.market_link_app;
        public static final int market_link_app_fallback = R.string.market_link_app_fallback;
        public static final int market_link_more = R.string.market_link_more;
        public static final int market_link_more_fallback = R.string.market_link_more_fallback;
        public static final int no = R.string.no;
        public static final int rate_dialog_text = R.string.rate_dialog_text;
        public static final int version = R.string.version;
        public static final int yes = R.string.yes;
    }

    public static final class bool {
        public static final int is_removeads_available = R.bool.is_removeads_available;
    }

    public static final class layout {
        public static final int social_dialog = R.layout.social_dialog;
    }

    public static final class id {
        public static final int social_fb_button = R.id.social_fb_button;
        public static final int social_vk_button = R.id.social_vk_button;
        public static final int social_gplus_button = R.id.social_gplus_button;
    }
}
