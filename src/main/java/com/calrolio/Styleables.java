package com.calrolio;

/**
 * 自定义控件的属性集 (res/values/attrs.xml)
 */
public final class Styleables {

    private Styleables() {
    }

    public static final class SwitchButtonStyles {

        /**
         * SwitchButton 的属性: 0 左侧是否选中 (boolean), 1 左侧文字, 2 右侧文字
         */
        public static final int[] SwitchButton = R.styleable.SwitchButton;

        private SwitchButtonStyles() {
        }
    }
}
