/*
 * Holds int constants used as resource identifiers, grouped into nested classes by resource kind:
 * styles, strings, layouts, view IDs, drawables, dimensions, colors and animations. Nothing in
 * this file reads or interprets the values; they are opaque keys. Every field is static final and
 * set to a literal, so each is a compile-time constant that the Java compiler copies into any
 * class that reads it. A changed value therefore takes effect only in classes that are compiled
 * again.
 */
package com.c;

public final class AppResources {

    public AppResources() {
    }

    /**
     * Within every nested class the constants appear both in ascending order of value and in
     * alphabetical order of name. Keeping the two orders in step makes a misplaced or duplicated
     * value easy to spot.
     */
    public static final class Styles {

        public static final int ActionSheetDialogAnimation = 0x7f0d0004;
        public static final int ActionSheetDialogStyle = 0x7f0d0005;
        public static final int AlertDialogStyle = 0x7f0d0008;
        public static final int AppBaseTheme = 0x7f0d0015;
        public static final int AppTheme = 0x7f0d0016;

        public Styles() {
        }
    }


    public static final class Strings {

        public static final int app_name = 0x7f0c001f;

        public Strings() {
        }
    }


    public static final class Layouts {

        public static final int view_actionsheet = 0x7f0a00a8;
        public static final int view_alertdialog = 0x7f0a00a9;

        public Layouts() {
        }
    }


    /**
     * No value here repeats another in this class or in any other nested class, so each identifier
     * is unique across the whole file.
     */
    public static final class Ids {

        public static final int btn_neg = 0x7f08024f;
        public static final int btn_pos = 0x7f080250;
        public static final int img_line = 0x7f0802e8;
        public static final int lLayout_bg = 0x7f08033e;
        public static final int lLayout_content = 0x7f08033f;
        public static final int sLayout_content = 0x7f080410;
        public static final int txt_cancel = 0x7f08047b;
        public static final int txt_msg = 0x7f08047c;
        public static final int txt_title = 0x7f08047d;

        public Ids() {
        }
    }


    /**
     * Names for bottom, middle, single and top come as normal, pressed and selector triples, while
     * the alert_btn names have only a pressed form; the numeric values carry no link between
     * members of a group.
     */
    public static final class Drawables {

        public static final int actionsheet_bottom_normal = 0x7f070059;
        public static final int actionsheet_bottom_pressed = 0x7f07005a;
        public static final int actionsheet_bottom_selector = 0x7f07005b;
        public static final int actionsheet_middle_normal = 0x7f07005c;
        public static final int actionsheet_middle_pressed = 0x7f07005d;
        public static final int actionsheet_middle_selector = 0x7f07005e;
        public static final int actionsheet_single_normal = 0x7f07005f;
        public static final int actionsheet_single_pressed = 0x7f070060;
        public static final int actionsheet_single_selector = 0x7f070061;
        public static final int actionsheet_top_normal = 0x7f070062;
        public static final int actionsheet_top_pressed = 0x7f070063;
        public static final int actionsheet_top_selector = 0x7f070064;
        public static final int alert_bg = 0x7f070065;
        public static final int alert_btn_left_pressed = 0x7f070066;
        public static final int alert_btn_right_pressed = 0x7f070067;
        public static final int alert_btn_single_pressed = 0x7f070068;
        public static final int alertdialog_left_selector = 0x7f070069;
        public static final int alertdialog_right_selector = 0x7f07006a;
        public static final int alertdialog_single_selector = 0x7f07006b;
        public static final int app_icon = 0x7f07006c;
        public static final int trans_bg = 0x7f07012c;

        public Drawables() {
        }
    }


    public static final class Dimens {

        public static final int activity_horizontal_margin = 0x7f06004a;
        public static final int activity_vertical_margin = 0x7f06004b;

        public Dimens() {
        }
    }


    public static final class Colors {

        public static final int actionsheet_blue = 0x7f05001a;
        public static final int actionsheet_gray = 0x7f05001b;
        public static final int actionsheet_red = 0x7f05001c;
        public static final int alertdialog_line = 0x7f05001d;
        public static final int black = 0x7f050025;
        public static final int trans = 0x7f050095;

        public Colors() {
        }
    }


    /**
     * As in the other nested classes, the public constructor allows instances, but an instance
     * holds nothing, and the constants are read through the class name.
     */
    public static final class Animations {

        public static final int actionsheet_dialog_in = 0x7f01000a;
        public static final int actionsheet_dialog_out = 0x7f01000b;

        public Animations() {
        }
    }

}
