// Stand-in for Chuanglan Shanyan com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig and its Builder: the SDK
// is not served by Maven and its authorization page needs the carrier's sign-in service. The stand-in
// OneKeyLoginManager never opens that page, so the builder only accepts the look the app describes.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

public class ShanYanUIConfig {

    private ShanYanUIConfig() {
    }

    public static class Builder {
        // page, status bar and navigation bar
        public Builder setAuthBGImgPath(Drawable background) { return this; }
        public Builder setStatusBarColor(int color) { return this; }
        public Builder setAuthNavHidden(boolean hidden) { return this; }
        public Builder setNavText(String text) { return this; }
        public Builder setNavReturnImgPath(Drawable image) { return this; }
        public Builder setNavReturnImgHidden(boolean hidden) { return this; }
        public Builder setNavReturnBtnWidth(int dp) { return this; }
        public Builder setNavReturnBtnHeight(int dp) { return this; }
        public Builder setNavReturnBtnOffsetX(int dp) { return this; }
        public Builder setNavReturnBtnOffsetY(int dp) { return this; }
        // logo
        public Builder setLogoImgPath(Drawable image) { return this; }
        public Builder setLogoWidth(int dp) { return this; }
        public Builder setLogoHeight(int dp) { return this; }
        public Builder setLogoOffsetY(int dp) { return this; }
        public Builder setLogoOffsetBottomY(int dp) { return this; }
        // masked phone number
        public Builder setNumFieldOffsetY(int dp) { return this; }
        public Builder setNumFieldOffsetBottomY(int dp) { return this; }
        public Builder setNumberColor(int color) { return this; }
        public Builder setNumberSize(int sp) { return this; }
        public Builder setNumberBold(boolean bold) { return this; }
        // carrier slogan
        public Builder setSloganOffsetY(int dp) { return this; }
        public Builder setSloganOffsetBottomY(int dp) { return this; }
        public Builder setSloganTextColor(int color) { return this; }
        public Builder setSloganTextSize(int sp) { return this; }
        public Builder setSloganHidden(boolean hidden) { return this; }
        // login button
        public Builder setLogBtnText(String text) { return this; }
        public Builder setLogBtnTextColor(int color) { return this; }
        public Builder setLogBtnTextSize(int sp) { return this; }
        public Builder setLogBtnTextBold(boolean bold) { return this; }
        public Builder setLogBtnImgPath(Drawable background) { return this; }
        public Builder setLogBtnWidth(int dp) { return this; }
        public Builder setLogBtnHeight(int dp) { return this; }
        public Builder setLogBtnOffsetY(int dp) { return this; }
        public Builder setLogBtnOffsetBottomY(int dp) { return this; }
        // privacy terms
        public Builder setPrivacyText(String before, String separator1, String separator2, String separator3,
                                      String after) { return this; }
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return this; }
        public Builder setPrivacyTextSize(int sp) { return this; }
        public Builder setPrivacyOffsetBottomY(int dp) { return this; }
        public Builder setPrivacyState(boolean checked) { return this; }
        public Builder setCheckedImgPath(Drawable image) { return this; }
        public Builder setUncheckedImgPath(Drawable image) { return this; }
        public Builder setPrivacyNavColor(int color) { return this; }
        // custom views
        public Builder addCustomView(View view, boolean finishOnClick, boolean inNavBar,
                                     ShanYanCustomInterface listener) { return this; }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig();
        }
    }
}
