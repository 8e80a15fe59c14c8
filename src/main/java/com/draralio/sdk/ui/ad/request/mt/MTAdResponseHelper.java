/*
 * Converts an MTAdEntity reply into the SDK's AdEntity. getAdEntity rejects replies with no
 * materials or with a ctype other than 4. It then fills the new entity in a fixed order: show
 * tracking, click tracking, then the materials together with the extra event tracking parsed from
 * ext_data. All of these write into the entity's report event, which is finally linked back to the
 * entity itself. Every ReportData and buffer entry created here starts with state 0.
 */
package com.draralio.sdk.ui.ad.request.mt;

import android.text.TextUtils;

import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.entity.mt.MTAdEntity;
import com.draralio.sdk.ui.ad.ylad.report.BufferData;
import com.draralio.sdk.ui.ad.ylad.report.ReportData;

import java.util.ArrayList;
import java.util.List;

/**
 * Description ${响应解析填充}
 */
public class MTAdResponseHelper {


    /**
     * Returns null for a null or empty mtls list or for any ctype other than 4. For example, ctype
     * 3 with two materials still yields null, and the caller treats null as no ad.
     */
    public static AdEntity getAdEntity(String adSlotId, MTAdEntity adbean) {
        if (adbean.getMtls() == null || adbean.getMtls().size() <= 0) {
            return null;
        }
        int cType = adbean.getCtype();
        if (4 != cType) {
            return null;
        }
        AdEntity adEntity = new AdEntity();
        // The new entity's slot id is taken from the reply's pid.
        adEntity.setAdSlotId(String.valueOf(adbean.getPid()));//系统广告ID
        createShowReport(adbean, adEntity);
        createClickReport(adbean, adEntity);
        createMaterials(adbean, adEntity);
        // Links the report event back to the entity that owns it, after the three builders have
        // filled it.
        adEntity.getReportEvent().setEntity(adEntity);
        return adEntity;
    }

    private static void createMaterials(MTAdEntity adbean, AdEntity adEntity) {
        List<AdEntity.Material> materialList = new ArrayList<>();
        String ext_data = adbean.getExt_data();
        // Extra tracking is read only when ext_data is non-empty. The parsed result is stored even
        // when parsing gave null. Each section (report, play, buffer, dp) is copied only when
        // present, so an absent section leaves its events untouched.
        if (!TextUtils.isEmpty(ext_data)) {
            ExtraData extra = ExtraData.parse(ext_data);
            adEntity.setExtraData(extra);
            if (extra != null) {
                ExtraData.Report report = extra.getReport();
                if (report != null) {
                    // Skip and close both come from the report section and are created together,
                    // each with its own URL list.
                    adEntity.getReportEvent().setSkip(new ReportData());
                    adEntity.getReportEvent().getSkip().setUrls(report.getSkip());
                    adEntity.getReportEvent().getSkip().setState(0);
                    adEntity.getReportEvent().setClose(new ReportData());
                    adEntity.getReportEvent().getClose().setUrls(report.getClose());
                    adEntity.getReportEvent().getClose().setState(0);
                }
                ExtraData.Play play = extra.getPlay();
                if (play != null) {
                    adEntity.getReportEvent().setVideoBegin(new ReportData());
                    adEntity.getReportEvent().getVideoBegin().setUrls(play.getBegin());
                    adEntity.getReportEvent().getVideoBegin().setState(0);
                    adEntity.getReportEvent().setVideoFail(new ReportData());
                    adEntity.getReportEvent().getVideoFail().setUrls(play.getFail());
                    adEntity.getReportEvent().getVideoFail().setState(0);
                    adEntity.getReportEvent().setVideoFinish(new ReportData());
                    adEntity.getReportEvent().getVideoFinish().setUrls(play.getFinish());
                    adEntity.getReportEvent().getVideoFinish().setState(0);
                    adEntity.getReportEvent().setVideoResume(new ReportData());
                    adEntity.getReportEvent().getVideoResume().setUrls(play.getResume());
                    adEntity.getReportEvent().getVideoResume().setState(0);
                    adEntity.getReportEvent().setVideoPause(new ReportData());
                    adEntity.getReportEvent().getVideoPause().setUrls(play.getPause());
                    adEntity.getReportEvent().getVideoPause().setState(0);
                }
                List<ExtraData.Buffer> buffers = extra.getBuffer();
                // A BufferData is created only for a non-empty list. Null entries are skipped, so
                // three buffers with one null give two report buffers, each keeping its time and
                // URLs.
                if (buffers != null && !buffers.isEmpty()) {
                    adEntity.getReportEvent().setBuffer(new BufferData());
                    for (ExtraData.Buffer buffer : buffers) {
                        if (buffer != null) {
                            BufferData.Buffer reportBuffer = new BufferData.Buffer();
                            reportBuffer.setState(0);
                            reportBuffer.setTime(buffer.getTime());
                            reportBuffer.setUrls(buffer.getUrl());
                            adEntity.getReportEvent().getBuffer().getBuffers().add(reportBuffer);
                        }
                    }
                }
                ExtraData.Dp dp = extra.getDp();
                if (dp != null) {
                    adEntity.getReportEvent().setDpBegin(new ReportData());
                    adEntity.getReportEvent().getDpBegin().setUrls(dp.getBegin());
                    adEntity.getReportEvent().getDpBegin().setState(0);
                    adEntity.getReportEvent().setDpFinish(new ReportData());
                    adEntity.getReportEvent().getDpFinish().setUrls(dp.getFinish());
                    adEntity.getReportEvent().getDpFinish().setState(0);
                    adEntity.getReportEvent().setDpError(new ReportData());
                    // The dp fail URLs are filed under dpError.
                    adEntity.getReportEvent().getDpError().setUrls(dp.getFail());
                    adEntity.getReportEvent().getDpError().setState(0);
                }
            }
        }
        // Each response material becomes one Material, in the same order; getAdEntity has already
        // checked that the list is not empty.
        for (MTAdEntity.Metarial metarial : adbean.getMtls()) {
            AdEntity.Material material = new AdEntity.Material();
            material.setTitle(metarial.getP0());
            String subTitle = metarial.getP1();
            // The subtitle falls back to p5 when p1 is null or empty.
            if (TextUtils.isEmpty(subTitle)) {
                subTitle = metarial.getP5();
            }
            material.setSubTitle(subTitle);
            material.setImg(metarial.getP6());
            material.setLand(metarial.getP9());
            material.setDownloadUrl(metarial.getP11());
            material.setVideo(metarial.getP16());
            material.setDeeplink(metarial.getP19());
            materialList.add(material);
        }
        adEntity.setMaterials(materialList);
    }

    /**
     * Builds two views of the show tracking. The first is a ReportData holding monitor_url as
     * given, created even when that list is null. The second is a showReports list that starts
     * with tview when present, followed by monitor_url in reverse, so tview T with [A, B, C] gives
     * [T, C, B, A].
     */
    private static void createShowReport(MTAdEntity adbean, AdEntity adEntity) {
        List<AdEntity.AdReportEntity> showReports = new ArrayList<>();
        if (adbean.getTview() != null) {
            AdEntity.AdReportEntity showReportEntity = new AdEntity.AdReportEntity();
            showReportEntity.setUrl(adbean.getTview());
            showReports.add(showReportEntity);
        }
        List<String> showUrls = adbean.getMonitor_url();
        adEntity.getReportEvent().setShow(new ReportData());
        adEntity.getReportEvent().getShow().setUrls(showUrls);
        adEntity.getReportEvent().getShow().setState(0);
        // 设置展示上报的数据内容
        if (showUrls != null) {
            // 反转
            for (int i = showUrls.size() - 1; i >= 0; i--) {
                String url = showUrls.get(i);
                AdEntity.AdReportEntity showReportEntity = new AdEntity.AdReportEntity();
                showReportEntity.setUrl(url);
                showReports.add(showReportEntity);
            }
        }
        adEntity.setShowReports(showReports);
    }

    /**
     * Click tracking is set only for a non-empty click_m_url; otherwise the click ReportData and
     * the click report list are not touched. Unlike show reports, the click URLs keep their order.
     */
    private static void createClickReport(MTAdEntity adbean, AdEntity adEntity) {
        List<String> clickUrls = adbean.getClick_m_url();
        if (clickUrls != null && clickUrls.size() > 0) {
            adEntity.getReportEvent().setClick(new ReportData());
            adEntity.getReportEvent().getClick().setUrls(clickUrls);
            adEntity.getReportEvent().getClick().setState(0);
            List<AdEntity.AdReportEntity> clickReports = new ArrayList<>();
            for (String url : clickUrls) {
                AdEntity.AdReportEntity clickReportEntity = new AdEntity.AdReportEntity();
                clickReportEntity.setUrl(url);
                clickReports.add(clickReportEntity);
            }
            adEntity.setClickReport(clickReports);
        }
    }


}
