package com.tech.freak.wizardpager;

public final class R {
    public static final class array {
        public static final int image_photo_sources = 2130903040;
    }

    public static final class color {
        public static final int review_green = 2131099772;
        public static final int step_pager_next_tab_color = 2131099782;
        public static final int step_pager_previous_tab_color = 2131099783;
        public static final int step_pager_selected_last_tab_color = 2131099784;
        public static final int step_pager_selected_tab_color = 2131099785;
        public static final int text_light = 2131099794;
    }

    public static final class dimen {
        public static final int list_item_height_small = 2131165340;
        public static final int list_item_padding_left = 2131165341;
        public static final int list_item_padding_right = 2131165342;
        public static final int step_pager_tab_height = 2131165361;
        public static final int step_pager_tab_spacing = 2131165362;
        public static final int step_pager_tab_width = 2131165363;
    }

    public static final class drawable {
        public static final int ic_person = 2131230891;
    }

    public static final class id {
        public static final int editTextInput = 2131296399;
        public static final int frameLayoutImageContainer = 2131296420;
        public static final int imageView = 2131296430;
        public static final int progressBar = 2131296566;
        public static final int textViewLocation = 2131296640;
        public static final int textViewLocationStatus = 2131296641;
    }

    public static final class layout {
        public static final int fragment_page = 2131427404;
        public static final int fragment_page_geo = 2131427405;
        public static final int fragment_page_image = 2131427406;
        public static final int fragment_page_text = 2131427407;
        public static final int list_item_review = 2131427416;
    }

    public static final class string {
        public static final int geo_status_found = 2131558551;
        public static final int geo_status_location = 2131558552;
        public static final int geo_status_searching = 2131558553;
        public static final int review = 2131558626;
    }

    public static final class style {
        public static final int WizardFormLabel = 2131624371;
        public static final int WizardPageContainer = 2131624372;
        public static final int WizardPageContent = 2131624373;
        public static final int WizardPageImage = 2131624374;
        public static final int WizardPageImageContainer = 2131624375;
        public static final int WizardPageTitle = 2131624376;
    }
}
