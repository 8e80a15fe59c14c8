/*
 * When a package is installed, finds the stored download record for it and, if no install has been
 * reported yet, reports the install URLs. It then marks the install in the ad cache and in the
 * record, broadcasts the new state and saves the record on a background executor. Only
 * ACTION_PACKAGE_ADDED leads to any work.
 */
package com.draralio.sdk.ui.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.draralio.sdk.common.util.ExecutorUtil;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.download.db.DBEntity;
import com.draralio.sdk.ui.download.db.DownloadSQLiteHelper;

public class BootReceiver extends BroadcastReceiver {

    public BootReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) return;
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            if (intent.getData() == null) {
                return;
            }
            // The package name is the scheme-specific part of the data URI, e.g.
            // package:com.example.app gives com.example.app.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (packageName == null) {
                return;
            }
            updateEntity(context, packageName);
        }
        Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction());
        Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction());
    }

    public void updateEntity(final Context context,String packageName) {

        final DBEntity entity = DownloadSQLiteHelper.getInstance(context).selectByPackage(packageName);
        // Only records in state 1001 or 1002 are handled.
        if (entity.getState()>=1001&&entity.getState()<1003) {
            ExtraData.Download download = new Gson().fromJson(entity.getUrlData(), ExtraData.Download.class);
            // A record already marked as installed is skipped, so a repeated install broadcast
            // reports nothing again.
            if (download!=null && download.getInstall()!=null&&!download.isInstall()){
                AdEntity cache = YLAdDownloadService.getAdCache(download.getMaterialID());
                // With a cached ad, the install flag of its first material guards the report and
                // is then set. With no usable cache, the record's own flag, checked above, is the
                // only guard.
                if (cache != null && cache.getMaterials() != null && !cache.getMaterials().isEmpty()) {
                    if (!cache.getMaterials().get(0).getDownload().isInstall()) {
                        AdReport.getInstance().reportUrls(download.getInstall(), System.currentTimeMillis(), download.getHeader());
                    }
                    cache.getMaterials().get(0).getDownload().setIsInstall(true);
                } else {
                    AdReport.getInstance().reportUrls(download.getInstall(), System.currentTimeMillis(), download.getHeader());
                }
                download.setIsInstall(true);
                // Tells DownLoadBroadcast receivers of the installed state with an empty channel
                // ID; the material carries only the download data and the material ID.
                Intent intent = new Intent();
                intent.setAction(DownLoadBroadcast.stateAction);
                AdEntity.Material material = new AdEntity.Material();
                material.setDownload(download);
                material.setMemoryID(download.getMaterialID());
                intent.putExtra("Material", material);
                intent.putExtra("ChannelID", "");
                context.sendBroadcast(intent);

                // The state becomes 1002 and the stored JSON now has isInstall true, which stops
                // future runs at the check above.
                entity.setState(1002);
                entity.setUrlData(new Gson().toJson(download));
                // The database write runs on the executor, after the broadcast has been sent.
                ExecutorUtil.instance.execute(new Runnable() {
                    @Override
                    public void run() {
                        DownloadSQLiteHelper.getInstance(context).update(entity);
                    }
                });
            }
        }

    }

}
