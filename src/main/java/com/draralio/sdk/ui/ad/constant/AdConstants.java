/*
 * Defines the string keys for ad placements, the list of macro names that ad material may contain,
 * and the integer ids for ad networks. The AdName enum maps each placement to the string value it
 * carries. The banner classes compare an ad source's alli value against these ids to choose how an
 * ad is bound.
 */
package com.draralio.sdk.ui.ad.constant;

public class AdConstants {
    /**
     * Kept as a plain constant here; it ends in "?", so whatever uses it can append query
     * parameters directly after it.
     */
    public static final String AD_PATH = "/s?";

    public static final String AD_BANNER_AD = "banner";
    public static final String AD_FEED_AD = "feed";
    public static final String AD_FEED_VIERTICAL_AD = "feed_vertical";
    public static final String AD_RELATE_AD = "relate";
    public static final String AD_LITTLE_TEXT = "vertical_box"; //小文本

    /**
     * 素材API支持替换的参数
     **/
    public static final String[] AD_REPLACE_PARAMS = {
            "_POS_REQ_HEIGHT_",
            "_POS_REQ_WIDTH_",
            "_POS_HEIGHT_",
            "_POS_WIDTH_",
            "_DOWNX_POS_I_",
            "_DOWNY_POS_I_",
            "_UPX_POS_I_",
            "_UPY_POS_I_",
            "_DOWNX_SCR_I_",
            "_DOWNY_SCR_I_",
            "_UPX_SCR_I_",
            "_UPY_SCR_I_",
            "_TIMESTAMP_MILL_",
            "_CLK_START_TIME_MILL_",
            "_CLK_END_TIME_MILL_",
            "_CLK_START_TIME_",
            "_CLK_END_TIME_",
            "_VIDEO_TIME_",
            "_BEGIN_TIME_MILL_",
            "_END_TIME_MILL_",
            "_BEGIN_TIME_",
            "_END_TIME_",
            "_CURRENT_MILL_SEC_",
            "_CURRENT_SEC_",
            "_PLAY_TYPE_",
            "_LAT_",
            "_LON_",
            "_DOWNX_POS_",
            "_DOWNY_POS_",
            "_UPX_POS_",
            "_UPY_POS_",
            "_DOWNX_SCR_",
            "_DOWNY_SCR_",
            "_UPX_SCR_",
            "_UPY_SCR_",
            "_TIMESTAMP_",
            "_DURATION_",
    };

    /**
     * 广告联盟
     */
    public static final int ALLI_GDT = 1;
    /**
     * The ids are not a contiguous range: 3 is not used among the shown values, and the largest
     * one, ALLI_DIRECT, is 202.
     */
    public static final int ALLI_BAIDU = 2;
    public static final int ALLI_TOUTIAO = 4;
    //小米联盟
    public static final int ALLI_XIAOMI = 5;

    //直投广告
    public static final int ALLI_DIRECT = 202;

    //穿山甲裸图广告
    public static final int ALLI_TOUTIAO_STENCIL = 20;

    //GDT模板广告
    public static final int ALLI_GDT_EXPRESS = 22;

    //Kuaishou模板广告
    public static final int ALLI_KS = 23;
    /**
     * BannerHolder treats only 20, 22 and 23 as third-party template ads, so an ad source with 21
     * takes its own-layout branch.
     */
    public static final int ALLI_GDT_NATIVE = 21;



    /**
     * The first five entries reuse the string constants above, so the enum and those constants
     * cannot drift apart; the later entries carry literal values that have no matching constant.
     */
    public enum AdName {
        BANNER(AdConstants.AD_BANNER_AD),
        FEED(AdConstants.AD_FEED_AD),
        FEED_VERTICAL(AdConstants.AD_FEED_VIERTICAL_AD),
        RELATE(AdConstants.AD_RELATE_AD),
        VERTICAL_BOX(AdConstants.AD_LITTLE_TEXT),
        COLL("fasten_cool"),

        PRE_PLAYER("pre_player"),
        POST_PLAYER("post_player"),

        SPLASH("splash"),

        MAGIC_CARD("magic_card")
        ;

        public String value;

        AdName(String value) {
            this.value = value;
        }
    }

}
