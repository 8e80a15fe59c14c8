package com.draralio.sdk.ui.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.draralio.sdk.common.util.FSFile;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.ad.ylad.view.AdContainerView;
import com.draralio.sdk.ui.download.YLAdDownloadService;

import java.io.File;

/**
 * Opens a tapped ad by its first material: the deep link (p19) when an app takes it, else the
 * download of a download ad (YLAdDownloadService), else the landing page (p9, Material.land).
 */
public class Adjump {
    private static final String TAG = "Adjump";

    /**
     * For engine-rendered ads, whose engine reports the click itself.
     */
    public static void adJump(Context context, View view, AdEntity entity) {
        // Unlike jumpOld, this sends no click report and records no tap.
        jump(context, view, entity);
    }

    /**
     * For the feed, banner, related and little-video holders: they report AD_CLICK; this sends
     * the ad's click tracking URLs with the tap recorded by itemView, then opens the ad.
     */
    public static void jumpOld(Context context, View view, AdEntity entity, View itemView) {
        if (entity == null) return;
        // Only an AdContainerView records the tap; for any other view the params keep whatever tap
        // values they held before.
        if (itemView instanceof AdContainerView) {
            AdContainerView tap = (AdContainerView) itemView;
            entity.getAdReportParams().dScreenX = tap.getDScreenX();
            entity.getAdReportParams().dScreenY = tap.getDScreenY();
            entity.getAdReportParams().dViewX = tap.getDViewX();
            entity.getAdReportParams().dViewY = tap.getDViewY();
            entity.getAdReportParams().uScreenX = tap.getUScreenX();
            entity.getAdReportParams().uScreenY = tap.getUScreenY();
            entity.getAdReportParams().uViewX = tap.getUViewX();
            entity.getAdReportParams().uViewY = tap.getUViewY();
            entity.getAdReportParams().downTime = tap.getDownTime();
            entity.getAdReportParams().upTime = tap.getUpTime();
        }
        // Stamped right before the report so its macros carry the click time.
        entity.getAdReportParams().timeStamp = System.currentTimeMillis();
        // The click is reported before the ad opens, so it is sent even when nothing can open it.
        AdReport.getInstance().reportAdClick(entity, false);
        jump(context, view, entity);
    }

    public static void jump(Context context, View view, AdEntity entity) {
        if (context == null || entity == null) return;
        // a third-party ad (Baidu, GDT native) hears its tap: its SDK tracks and opens it
        entity.onClick(view);
        // After onClick, the ad opens by its first material; with no materials, onClick is all
        // that happens.
        if (entity.getMaterials() == null || entity.getMaterials().isEmpty()) {
            return;
        }
        AdEntity.Material material = entity.getMaterials().get(0);
        // A deep link that fails falls through to the download or the landing page.
        if (!TextUtils.isEmpty(material.getDeeplink()) && openDeeplink(context, entity, material.getDeeplink())) {
            return;
        }
        // A download ad never opens its landing page.
        if (AdUtils.isDownloadAd(entity)) {
            download(context, entity, material);
            return;
        }
        if (!TextUtils.isEmpty(material.getLand())) {
            // A landing page that no app can open is only logged.
            try {
                context.startActivity(viewIntent(material.getLand()));
            } catch (ActivityNotFoundException e) {
                FSLogcat.e(TAG, "no app opens " + material.getLand());
            }
        }
    }

    /**
     * Deep link tracking: begin, then finish when an app took the link, or error.
     */
    private static boolean openDeeplink(Context context, AdEntity entity, String deeplink) {
        // Stamped so the deep link begin URLs carry this time.
        entity.getAdReportParams().timeStamp = System.currentTimeMillis();
        AdReport.getInstance().reportDpBegin(entity, false);
        Intent intent = viewIntent(deeplink);
        try {
            // A link that no app resolves takes the same error path as a failed start.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                throw new ActivityNotFoundException(deeplink);
            }
            context.startActivity(intent);
            AdReport.getInstance().reportDpFinish(entity, false);
            return true;
        } catch (Exception e) {
            FSLogcat.e(TAG, "deep link failed: " + e.getMessage());
            AdReport.getInstance().reportDpError(entity, false);
            return false;
        }
    }

    /**
     * Installs a file already downloaded, else hands the material to the download service with
     * the ad's download tracking (ext_data download) and its task id (conf.down_hash).
     */
    private static void download(Context context, AdEntity entity, AdEntity.Material material) {
        String local = material.getLocalDownloadUrl();
        // A file already on disk is installed rather than downloaded again.
        if (!TextUtils.isEmpty(local) && new File(local).exists()) {
            FSFile.installAPK(context, local);
            return;
        }
        ExtraData.Download download = entity.getExtraData().getDownload();
        // Only a material whose download has no material id gets the ad's tracking.
        // material.getDownload() must be non-null here, and afterwards the material holds the same
        // Download object as the ad.
        if (download != null && TextUtils.isEmpty(material.getDownload().getMaterialID())) {
            download.setMaterialID(material.getMemoryID());
            download.setHeader(material.getHeader());
            material.setDownload(download);
        }
        // The ad goes into the service's cache before the service is started with the material.
        YLAdDownloadService.addAdCache(entity);
        Intent intent = new Intent(context, YLAdDownloadService.class);
        intent.putExtra("Material", material);
        intent.putExtra("ChannelID", entity.getChannelID());
        intent.putExtra("TaskID", entity.getExtraData().getConf().getDown_hash());
        context.startService(intent);
    }

    private static Intent viewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets startActivity work from a context that is not an activity, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
