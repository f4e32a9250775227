/* Stand-in for the JVerification SDK (not served): the look of the operator's authorisation page.
 * The builder keeps each value under its setter's name; the stand-in never shows that page. */
package cn.jiguang.verifysdk.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class JVerifyUIConfig {
    private final Map<String, Object> values;

    private JVerifyUIConfig(Map<String, Object> values) { this.values = Collections.unmodifiableMap(values); }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Builder put(String key, Object value) { values.put(key, value); return this; }

        public Builder setDimensionUnit(int value) { return put("dimensionUnit", value); }
        public Builder setAuthBGImgPath(String value) { return put("authBGImgPath", value); }
        public Builder setNavTransparent(boolean value) { return put("navTransparent", value); }
        public Builder setNavText(String value) { return put("navText", value); }
        public Builder setNavReturnImgPath(String value) { return put("navReturnImgPath", value); }
        public Builder setNavReturnBtnWidth(int value) { return put("navReturnBtnWidth", value); }
        public Builder setNavReturnBtnHeight(int value) { return put("navReturnBtnHeight", value); }
        public Builder setStatusBarDarkMode(boolean value) { return put("statusBarDarkMode", value); }
        public Builder setNavBarDarkMode(boolean value) { return put("navBarDarkMode", value); }
        public Builder setLogoHidden(boolean value) { return put("logoHidden", value); }
        public Builder setNumberColor(int value) { return put("numberColor", value); }
        public Builder setNumberSize(int value) { return put("numberSize", value); }
        public Builder setNumberTextBold(boolean value) { return put("numberTextBold", value); }
        public Builder setNumFieldOffsetY(int value) { return put("numFieldOffsetY", value); }
        public Builder setSloganTextColor(int value) { return put("sloganTextColor", value); }
        public Builder setSloganTextSize(int value) { return put("sloganTextSize", value); }
        public Builder setLogBtnImgPath(String value) { return put("logBtnImgPath", value); }
        public Builder setLogBtnText(String value) { return put("logBtnText", value); }
        public Builder setLogBtnTextColor(int value) { return put("logBtnTextColor", value); }
        public Builder setLogBtnTextSize(int value) { return put("logBtnTextSize", value); }
        public Builder setLogBtnTextBold(boolean value) { return put("logBtnTextBold", value); }
        public Builder setLogBtnWidth(int value) { return put("logBtnWidth", value); }
        public Builder setLogBtnHeight(int value) { return put("logBtnHeight", value); }
        public Builder setLogBtnOffsetY(int value) { return put("logBtnOffsetY", value); }
        public Builder setPrivacyTextSize(int value) { return put("privacyTextSize", value); }
        public Builder setPrivacyTextCenterGravity(boolean value) { return put("privacyTextCenterGravity", value); }
        public Builder setPrivacyOffsetY(int value) { return put("privacyOffsetY", value); }
        public Builder setPrivacyMarginL(int value) { return put("privacyMarginL", value); }
        public Builder setPrivacyMarginR(int value) { return put("privacyMarginR", value); }
        public Builder setPrivacyCheckboxHidden(boolean value) { return put("privacyCheckboxHidden", value); }
        public Builder setPrivacyState(boolean value) { return put("privacyState", value); }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            put("appPrivacyBaseColor", baseColor);
            return put("appPrivacyLinkColor", linkColor);
        }

        public JVerifyUIConfig build() { return new JVerifyUIConfig(new LinkedHashMap<>(values)); }
    }
}
