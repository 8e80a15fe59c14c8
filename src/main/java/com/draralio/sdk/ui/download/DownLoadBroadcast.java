/*
 * A receiver base that unpacks two in-app actions and hands their extras to subclasses: progress
 * updates go to updateProgress and state changes go to updateState. A missing channel ID or
 * material ID string becomes an empty string.
 */
package com.draralio.sdk.ui.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draralio.sdk.common.download.Download;
import com.draralio.sdk.ui.ad.entity.AdEntity;

public abstract class DownLoadBroadcast extends BroadcastReceiver {

    /**
     * Senders must use these exact action strings; for example, BootReceiver sends stateAction.
     */
    public static String updateAction = "DownLoadBroadcast.updateProgress";

    public static String stateAction = "DownLoadBroadcast.state";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A progress intent without a download extra is ignored.
        if (action != null && action.equals(updateAction)) {
            Download download = (Download) intent.getSerializableExtra("download");
            String channel = intent.getStringExtra("ChannelID");
            if (channel == null) channel = "";
            String intentMaterialID = intent.getStringExtra("MaterialID");
            if (intentMaterialID == null) intentMaterialID = "";
            if (download != null)
                updateProgress(download, channel, intentMaterialID);
        } else if (action != null && action.equals(stateAction)) {
            String channel = intent.getStringExtra("ChannelID");
            if (channel == null) channel = "";
            AdEntity.Material material = (AdEntity.Material) intent.getSerializableExtra("Material");
            // A missing material is replaced by an empty one, so updateState always receives a
            // non-null material.
            if (material == null) material = new AdEntity.Material();
            updateState(material, channel);
        }

    }

    public abstract void updateProgress(Download download, String channelID, String materialID);

    public abstract void updateState(AdEntity.Material material, String channelID);
}
