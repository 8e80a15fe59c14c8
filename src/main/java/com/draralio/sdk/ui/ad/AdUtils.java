/*
 * Helpers shared by the ad views and trackers. The button label and the download test read an ad's
 * first material and its ext_data conf. setSize stores the view's measured size in the ad's
 * AdReportParams, and processMacroUrl later reads those params, along with the tap and play times
 * that other code records there, to fill tracking-URL macros. Because the params object is the
 * shared state, setSize or the tap recording must run before any URL that uses those values is
 * expanded.
 */
package com.draralio.sdk.ui.ad;

import android.text.TextUtils;

import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.entity.LocationInfo;
import com.draralio.sdk.common.util.LocationUtil;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.entity.AdReportParams;
import com.draralio.sdk.ui.ad.ylad.view.AdContainerView;

public class AdUtils {

    /**
     * The ad's own button text (conf.button_text), else by the ad's kind.
     */
    public static String getButtonText(AdEntity entity) {
        // An empty or missing button_text falls back to one of two fixed labels, chosen by
        // isDownloadAd.
        String text = entity.getExtraData().getConf().getButton_text();
        if (!TextUtils.isEmpty(text)) return text;
        return isDownloadAd(entity) ? "立即下载" : "查看详情";
    }

    /**
     * An ad whose first material has a download URL.
     */
    public static boolean isDownloadAd(AdEntity entity) {
        // Each link is checked for null and the list for emptiness, so a null entity, or an ad
        // without materials, counts as a non-download ad.
        return entity != null && entity.getMaterials() != null && !entity.getMaterials().isEmpty()
                && !TextUtils.isEmpty(entity.getMaterials().get(0).getDownloadUrl());
    }

    /**
     * Records the shown size of the ad's view for the size macros.
     */
    public static void setSize(AdEntity entity, AdContainerView view) {
        AdReportParams params = entity.getAdReportParams();
        // The requested width always takes the shown width, overwriting any earlier value.
        params.with = params.reqWith = view.getAdWith();
        params.height = view.getAdHeight();
        // A holder may have set the height it asked for; else it is the shown one.
        if (params.reqHeight == 0) params.reqHeight = params.height;
        // This timestamp feeds _TIMESTAMP_ and _TIMESTAMP_MILL_.
        params.timeStamp = System.currentTimeMillis();
    }

    /**
     * Fills the macros of AdConstants.AD_REPLACE_PARAMS in a tracking URL. The list names each
     * longer macro before its shorter prefix (_TIMESTAMP_MILL_ before _TIMESTAMP_), so each is
     * replaced whole. Names without _MILL_ are seconds; _I_ positions are whole pixels.
     */
    public static String processMacroUrl(String url, AdReportParams params) {
        // An empty URL or missing params returns the input unchanged.
        if (TextUtils.isEmpty(url) || params == null) return url;
        for (String macro : AdConstants.AD_REPLACE_PARAMS) {
            if (url.contains(macro)) {
                // String.replace swaps every occurrence, so a macro repeated in the URL gets the
                // same value each time.
                url = url.replace(macro, macroValue(macro, params));
            }
        }
        return url;
    }

    /**
     * Maps one macro name to its text from the params. An unknown name returns itself, which
     * leaves that macro in the URL unchanged.
     */
    private static String macroValue(String macro, AdReportParams p) {
        switch (macro) {
            case "_POS_REQ_HEIGHT_":
                return String.valueOf(p.reqHeight);
            case "_POS_REQ_WIDTH_":
                return String.valueOf(p.reqWith);
            case "_POS_HEIGHT_":
                return String.valueOf(p.height);
            case "_POS_WIDTH_":
                return String.valueOf(p.with);
            case "_DOWNX_POS_I_":
                // The _I_ forms cast to int and drop the fraction: a down x of 12.7 gives "12"
                // here, while _DOWNX_POS_ gets the uncast value.
                return String.valueOf((int) p.dViewX);
            case "_DOWNY_POS_I_":
                return String.valueOf((int) p.dViewY);
            case "_UPX_POS_I_":
                return String.valueOf((int) p.uViewX);
            case "_UPY_POS_I_":
                return String.valueOf((int) p.uViewY);
            case "_DOWNX_SCR_I_":
                return String.valueOf((int) p.dScreenX);
            case "_DOWNY_SCR_I_":
                return String.valueOf((int) p.dScreenY);
            case "_UPX_SCR_I_":
                return String.valueOf((int) p.uScreenX);
            case "_UPY_SCR_I_":
                return String.valueOf((int) p.uScreenY);
            case "_TIMESTAMP_MILL_":
                return String.valueOf(p.timeStamp);
            case "_CLK_START_TIME_MILL_":
                return String.valueOf(p.downTime);
            case "_CLK_END_TIME_MILL_":
                return String.valueOf(p.upTime);
            case "_CLK_START_TIME_":
                return String.valueOf(p.downTime / 1000);
            case "_CLK_END_TIME_":
                return String.valueOf(p.upTime / 1000);
            case "_VIDEO_TIME_":
                // _VIDEO_TIME_ has no milliseconds form here; videoTime is always divided by 1000.
                return String.valueOf(p.videoTime / 1000);
            case "_BEGIN_TIME_MILL_":
                return String.valueOf(p.beginTimeMill);
            case "_END_TIME_MILL_":
                return String.valueOf(p.endTimeMill);
            case "_BEGIN_TIME_":
                return String.valueOf(p.beginTimeMill / 1000);
            case "_END_TIME_":
                return String.valueOf(p.endTimeMill / 1000);
            case "_CURRENT_MILL_SEC_":
                return String.valueOf(p.currentMill);
            case "_CURRENT_SEC_":
                return String.valueOf(p.currentMill / 1000);
            case "_PLAY_TYPE_":
                return String.valueOf(p.playType);
            case "_LAT_":
            case "_LON_":
                // Both cases share one lookup, which picks the latitude only for _LAT_.
                return location(macro.equals("_LAT_"));
            case "_DOWNX_POS_":
                return String.valueOf(p.dViewX);
            case "_DOWNY_POS_":
                return String.valueOf(p.dViewY);
            case "_UPX_POS_":
                return String.valueOf(p.uViewX);
            case "_UPY_POS_":
                return String.valueOf(p.uViewY);
            case "_DOWNX_SCR_":
                return String.valueOf(p.dScreenX);
            case "_DOWNY_SCR_":
                return String.valueOf(p.dScreenY);
            case "_UPX_SCR_":
                return String.valueOf(p.uScreenX);
            case "_UPY_SCR_":
                return String.valueOf(p.uScreenY);
            case "_TIMESTAMP_":
                return String.valueOf(p.timeStamp / 1000);
            case "_DURATION_":
                // the time played in the reported window
                return String.valueOf((p.endTimeMill - p.beginTimeMill) / 1000);
            default:
                return macro;
        }
    }

    /**
     * The last known location, "0" when there is none.
     */
    private static String location(boolean lat) {
        try {
            // Any failure while reading the location, including a null result or missing
            // coordinates, is caught by the broad catch and yields "0".
            LocationInfo info = LocationUtil.getLastLocation(BaseApp.get());
            return String.valueOf(lat ? info.getLocation().getLat() : info.getLocation().getLng());
        } catch (Exception e) {
            return "0";
        }
    }
}
