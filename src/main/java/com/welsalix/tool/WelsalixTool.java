/*
 * Configures and launches the BolrendWebView activity for a URL. A BuilderWebView collects
 * orientation, navigation bar, link style, title and back-button settings over defaults. create
 * copies them into a WelsalixTool, and show packs them as intent extras with the URL and starts
 * the activity from the builder's context.
 */
package com.welsalix.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.welsalix.tool.share.ShareContent;
import com.welsalix.tool.share.wx.WeChatShareUtil;
import com.welsalix.tool.web.BolrendWebView;

public class WelsalixTool {
    public enum ScreenOrientation{
        PORTRAIT,SENSORLANDSCAPE,SENSOR
    }
    public enum NavigationBarType{
        DPI,PERCENTAGE
    }
    public enum LinkStyle{
        IN,OUT
    }
    private WeChatShareUtil mWeChatShareUtil;
    private ScreenOrientation mScreenOrientation;
    private NavigationBarType mNavigationBarType=NavigationBarType.DPI;
    private float mNavigationBarHeight;
    private int mNavigationBarColor;
    private LinkStyle mLinkStyle;
    private boolean isShowTitle;
    private Context mContext;
    private boolean isBackEnable;
    private ShareContent mShareContent;
    /**
     * Copies every builder setting, so later changes to the builder do not affect this instance.
     */
    private WelsalixTool(BuilderWebView builder){
        this.mScreenOrientation = builder.mScreenOrientation;
        this.mNavigationBarType = builder.mNavigationBarType;
        this.mNavigationBarHeight = builder.mNavigationBarHeight;
        this.mNavigationBarColor = builder.mNavigationBarColor;
        this.isShowTitle = builder.isShowTitle;
        this.mLinkStyle = builder.mTypeOfLink;
        mContext=builder.mContext;
        isBackEnable=builder.isBackEnable;
    }
    /**
     * Each setting goes into its own extra keyed by its field name, and the enums travel as
     * Serializable extras. Each call starts a new activity for the given URL.
     */
    public void show(String url){
        Intent intent=new Intent(mContext, BolrendWebView.class);
        intent.putExtra("mScreenOrientation",mScreenOrientation);
        intent.putExtra("mNavigationBarType",mNavigationBarType);
        intent.putExtra("mNavigationBarHeight",mNavigationBarHeight);
        intent.putExtra("isBackEnable",isBackEnable);
        intent.putExtra("mNavigationBarColor",mNavigationBarColor);
        intent.putExtra("mTypeOfLink",mLinkStyle);
        intent.putExtra("isShowTitle",isShowTitle);
        intent.putExtra("Url",url);
        mContext.startActivity(intent);
    }


    public static class BuilderWebView {
        /**
         * Defaults: portrait, DPI bar type with height 0, bar color #E10000, in-app links, no
         * title and back disabled.
         */
        private ScreenOrientation mScreenOrientation=ScreenOrientation.PORTRAIT;
        private NavigationBarType mNavigationBarType=NavigationBarType.DPI;
        private float mNavigationBarHeight;
        private int mNavigationBarColor= Color.parseColor("#E10000");
        private LinkStyle mTypeOfLink=LinkStyle.IN;
        private boolean isShowTitle=false;
        private Context mContext;
        private boolean isBackEnable=false;
        public BuilderWebView(Context context){
            this.mContext=context;
        }
        public BuilderWebView setScreenOrientation(ScreenOrientation screenOrientation){
            mScreenOrientation=screenOrientation;
            return this;
        }
        /**
         * Private, so only this class can change the bar type and height; through the public
         * setters they keep DPI and 0.
         */
        private BuilderWebView setNavigationBarHeight(NavigationBarType NavigationBarType,float navigationBarHeight){
            mNavigationBarType=NavigationBarType;
            mNavigationBarHeight=navigationBarHeight;
            return this;
        }
        public BuilderWebView setBackEnable(boolean isBackEnable){
            this.isBackEnable=isBackEnable;
            return this;
        }
        /**
         * Accepts the color with or without "#": "E10000" becomes "#E10000" before
         * Color.parseColor, which throws IllegalArgumentException for strings it cannot parse. A
         * null argument fails at contains.
         */
        public BuilderWebView setNavigationColor(String navigationColor){
            if(navigationColor.contains("#")){
                this.mNavigationBarColor=Color.parseColor(navigationColor);
            }else{
                this.mNavigationBarColor=Color.parseColor("#"+navigationColor);
            }
            return this;
        }
        public BuilderWebView setLinkStyle(LinkStyle linkStyle){
            this.mTypeOfLink=linkStyle;
            return this;
        }
        public BuilderWebView setTitleEnable(boolean isShowTitle){
            this.isShowTitle=isShowTitle;
            return this;
        }
        /**
         * Each call builds a new WelsalixTool from the builder's current values.
         */
        public WelsalixTool create(){
            return new WelsalixTool(this);
        }
    }

}
