/*
 * Carries one ad placement through its lifecycle: the configured source list, the source currently
 * being tried, the loaded SDK object, the rendered materials, the report URLs, the listener
 * callbacks and the request and show flags. getAdSource lazily picks the first source and keeps it
 * in fSource. getNextSource walks the source list in order, wrapping from last to first, and
 * updates per-psid counters in AdConfig on every pick. The returned source is not stored by
 * getNextSource, so callers advance by passing it to setAdSource. Several getters create their
 * object or a default string on first use, and destroy releases the SDK object according to its
 * runtime class name.
 */
package com.draralio.sdk.ui.ad.entity;

import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.draralio.sdk.adlib.AdRequestUtil;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.ylad.entity.AdReportParams;
import com.draralio.sdk.ui.ad.ylad.report.ReportEvent;
import com.draralio.sdk.uibase.util.JumpType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * des: 对广告的封装
 */
public class AdEntity implements Serializable {
    private AbsAdView adView;//自动渲染的广告view
    /**
     * Starts as an empty string, so an entity whose channel id is never set returns "" and not
     * "0".
     */
    private String channelID = "";
    //流程相关的参数
    private int idx;//广告所在列表里索引
    private int position;//广告的位置
    private int index;//广告的位置
    /**
     * 封面广告 相关字段
     */
    private String adSlotId;//广告id
    /**
     * Holds the raw SDK ad object as an untyped reference; destroy inspects its runtime class name
     * to decide how to release it.
     */
    private Object load;//广告sdk对象
    private boolean isAdShow = false;//判断是否已经显示过一次该广告
    private boolean isSuccess = false;//判断广告请求是否成功
    private boolean isRequesting = false;//标记广告是否正在请求

    private List<AdReportEntity> showReports;
    private List<AdReportEntity> clickReport;

    private AdSource adSource;//广告源的 当前请求的，初始 为 配置的第一个， 请求完成后 改成 请求成功的源
    private List<Material> materials;
    /**
     * Ordered candidate sources. getNextSource compares entries by reference, so adSource must be
     * one of these same instances for rotation to advance.
     */
    private LinkedList<AdSource> sources;

    private ExtraData extraData;

    /**
     * 自己的埋点字段
     */
    private String reqId;
    private ReportEvent reportEvent;
    private AdReportParams adReportParams;


    /**
     * Created on the first call and then reused, so callers can fill in the returned params
     * without a null check.
     */
    public AdReportParams getAdReportParams() {
        if (adReportParams == null){
            adReportParams = new AdReportParams();
        }
        return adReportParams;
    }


    /**
     * 上次上报的事件类型
     */
    public int reportState = 0;


    public int getReportState() {
        return reportState;
    }

    public void setReportState(int reportState) {
        this.reportState = reportState;
    }

    private int viewstyle;
    private int duration;//动画的时长
    private long currentTime;//用于上报时 分析 广告恢复显示后 重播的点
    private long videoDuration;//广告视频时长

    private OnClickListener onClickListener;
    private OnExposeListener onExposeListener;//曝光事件

    private boolean isReported = false;//是否上报过，用于ad流程统计
    public boolean isLike = false;

    /**
     * Lazily created like the report params; setReportEvent can replace it, and setting null makes
     * the next call create a fresh instance.
     */
    public ReportEvent getReportEvent() {
        if (reportEvent == null) {
            reportEvent = new ReportEvent();
        }
        return reportEvent;
    }

    public void setReportEvent(ReportEvent reportEvent) {
        this.reportEvent = reportEvent;
    }

    /**
     * Replacing the list does not reset adSource. If a non-null current source is absent from the
     * new list, getNextSource finds no match and returns null.
     */
    public void setSources(LinkedList<AdSource> sources) {
        this.sources = sources;
    }

    public LinkedList<AdSource> getSources() {
        return sources;
    }

    /**
     * Defaults to "1", while AdSlotConfig's loop flag defaults to "0".
     */
    private String is_loop = "1";

    public String getIs_loop() {
        return is_loop;
    }

    public void setIs_loop(String is_loop) {
        this.is_loop = is_loop;
    }

    private String goods_id;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    /**
     * Width and height default to 640 and 360 until setWith or setHeight is called.
     */
    private float with = 640;

    public float getWith() {
        return with;
    }

    public void setWith(float with) {
        this.with = with;
    }

    private float height = 360;

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    private String adPos;

    public String getAdPos() {
        return adPos;
    }

    public void setAdPos(String adPos) {
        this.adPos = adPos;
    }

    /**
     * Replaces a null slot id with "" and stores it, so later reads, including toString, also see
     * "".
     */
    public String getAdSlotId() {
        if (adSlotId == null) {
            adSlotId = "";
        }
        return adSlotId;
    }

    public void setAdSlotId(String adSlotId) {
        this.adSlotId = adSlotId;
    }


    /**
     * First source handed out by getAdSource. Unlike adSource, it is not changed by setAdSource.
     */
    private AdSource fSource;

    public AdSource getFSource() {
        return fSource;
    }

    /**
     * While no source is current, this asks getNextSource for the list head, stores it as both
     * adSource and fSource, and so also bumps that source's AdConfig count. Later calls return
     * adSource unchanged until setAdSource replaces it. If sources is null or empty the result is
     * null, and the next call tries again.
     */
    public AdSource getAdSource() {
        if (adSource == null) {
            adSource = getNextSource();
            fSource = adSource;
        }
        return adSource;
    }


    /**
     * 获取下一个源
     */
    public synchronized AdSource getNextSource() {

        AdSource source = null;

        try {

            // A null or empty list leaves source null and skips the counter update below.
            if (sources != null && !sources.isEmpty()) {
                if (adSource == null) {//第一次返回第一个源
                    source = sources.getFirst();
                } else if (adSource == sources.getLast()) {//最后一个返回第一个
                    source = sources.getFirst();
                } else {//返回下一个
                    // Linear scan by reference that picks the element right after the one
                    // identical to adSource. For example, with [A, B, C] and adSource B it returns
                    // C, and with adSource C the branch above returns A. If adSource is not in the
                    // list, find stays false and null is returned.
                    boolean find = false;
                    for (AdSource temp : sources) {
                        if (temp == adSource) {
                            find = true;
                            continue;
                        }
                        if (find) {
                            source = temp;
                            break;
                        }
                    }
                }
            }

            if (source != null) {
                // Counts picks per psid against the weight configured for the source's alli. With
                // weight 3 and a stored count of 2, count becomes 3 and reaches the weight, so the
                // count resets to 0 and removeToLast is called for that psid. With weight 3 and a
                // stored count of 0, the count just becomes 1. A weight of 0 or less never
                // triggers the reset, so the count only grows.
                int count = AdConfig.getInstance().getAdCount(source.getPsid()) + 1;
                int weight = AdConfig.getInstance().getAdWeight(source.getAlli());
                if (count >= weight && weight > 0) {
                    AdConfig.getInstance().setAdCount(source.getPsid(), 0);
                    AdConfig.getInstance().removeToLast(source.getPsid());
                } else {
                    AdConfig.getInstance().setAdCount(source.getPsid(), count);
                }
            }
        } catch (Exception e) {
            // Exceptions from the AdConfig calls are logged and swallowed. The source was already
            // chosen, so it is still returned.
            FSLogcat.e("AD_SOURCE:", "异常警告：获取配置发生异常");
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Falls back to AdConstants.ALLI_DIRECT while no source is selected. It reads the field
     * directly, so unlike getAdSource it never triggers a selection or a counter update.
     */
    public int getAdAlli() {
        return adSource == null ? AdConstants.ALLI_DIRECT : adSource.getAlli();
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * Sets the source that getNextSource steps from; it touches neither fSource nor the AdConfig
     * counters.
     */
    public void setAdSource(AdSource adSource) {
        this.adSource = adSource;
    }


    public int getViewstyle() {
        return viewstyle;
    }

    public void setViewstyle(int viewstyle) {
        this.viewstyle = viewstyle;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    public List<AdReportEntity> getShowReports() {
        return showReports;
    }

    public void setShowReports(List<AdReportEntity> showReports) {
        this.showReports = showReports;
    }

    public List<AdReportEntity> getClickReport() {
        return clickReport;
    }

    public void setClickReport(List<AdReportEntity> clickReport) {
        this.clickReport = clickReport;
    }


    public Object getLoad() {
        return load;
    }

    public void setLoad(Object load) {
        this.load = load;
    }

    /**
     * Picks the release path from the SDK object's simple class name. An exact "TTNativeExpressAd"
     * match is cast and destroyed directly. A name containing "NativeUnified" is handed to
     * AdRequestUtil.destroyNativeGDT. A null load or any other type is left alone, and load is not
     * cleared afterwards.
     */
    public void destroy() {
        Object sdkAd = getLoad();
        if (sdkAd != null && sdkAd.getClass().getSimpleName().equals("TTNativeExpressAd")) {
            TTNativeExpressAd adObj = (TTNativeExpressAd) getLoad();
            adObj.destroy();
        } else if (sdkAd != null && sdkAd.getClass().getSimpleName().contains("NativeUnified")) {
            try {
                // Loads AdRequestUtil by name first so that, if the class is absent at runtime,
                // the Throwable is caught and logged instead of escaping destroy.
                Class.forName("com.draralio.sdk.adlib.AdRequestUtil");
                AdRequestUtil.destroyNativeGDT(this);
            } catch (Throwable e) {
                FSLogcat.e("AdRequestUtil", "没有ad sdk");
            }
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public OnExposeListener getOnExposeListener() {
        return onExposeListener;
    }

    public void setOnExposeListener(OnExposeListener onExposeListener) {
        this.onExposeListener = onExposeListener;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Null-safe forwarder: does nothing when no expose listener is set.
     */
    public void onExpose(View view) {
        if (onExposeListener != null) {
            onExposeListener.onExpose(view);
        }
    }

    /**
     * Null-safe forwarder: does nothing when no click listener is set.
     */
    public void onClick(View view) {
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }


    /**
     * 用于曝光事件
     */
    public interface OnExposeListener {
        void onExpose(View view);
    }

    /**
     * 用于广告点击
     */
    public interface OnClickListener {
        void onClick(View view);
    }


    public boolean isReported() {
        return isReported;
    }

    public void setReported(boolean reported) {
        isReported = reported;
    }

    public AbsAdView getAdView() {
        return adView;
    }

    public void setAdView(AbsAdView adView) {
        this.adView = adView;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isAdShow() {
        return isAdShow;
    }

    public void setAdShow(boolean adShow) {
        isAdShow = adShow;
    }

    public List<Material> getMaterials() {
        return materials;
    }

    public void setMaterials(List<Material> materials) {
        this.materials = materials;
    }

    public boolean isRequesting() {
        return isRequesting;
    }

    public void setRequesting(boolean requesting) {
        isRequesting = requesting;
    }

    public ExtraData getExtraData() {
        if (extraData == null) {
            extraData = new ExtraData();
        }
        return extraData;
    }

    public void setExtraData(ExtraData extraData) {
        this.extraData = extraData;
    }

    /**
     * 广告请求的id，用于统计归属 show 和 request
     */
    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    /**
     * Returns "0" only for a null id, and stores it; an empty string set through setChannelID is
     * returned as is.
     */
    public String getChannelID() {
        if (channelID == null) {
            channelID = "0";
        }
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    /**
     * Includes only the slot id, source, materials and the three position fields. It reads
     * adSlotId directly, so it can print null before getAdSlotId has been called.
     */
    @Override
    public String toString() {
        return "AdEntity{" +
                "adSlotId='" + adSlotId + '\'' +
                ", adSource=" + adSource +
                ", materials=" + materials +
                ", idx=" + idx +
                ", position=" + position +
                ", index=" + index +
                '}';
    }


    /**
     * 广告物料包
     */
    public static class Material implements Serializable {
        private HashMap<String, String> header;//请求广告的header
        private String img;//视频封面
        private String icon;
        private String title;//标题
        private String subTitle;//副标题
        private String creativeId;
        private String video;//视频界面
        private String author;//作者
        private JumpType jumpType;//跳转类型
        private String jumpParam;//跳转参数如: deeplink, 网页链接
        private String downloadUrl;

        private ExtraData.Download download;

        private String land;//是否横屏视频 1 横屏 0 竖屏
        /**
         * Defaults to an empty string, whereas downloadUrl starts as null.
         */
        private String localDownloadUrl = "";

        private String memoryID;//因为原 model 没 ID 字段，为确保在内存中的唯一，生成唯一 ID

        /**
         * Generates a random UUID the first time the id is null or empty and keeps it, so repeated
         * calls on one Material return the same id. Setting it back to empty makes the next call
         * generate a new one.
         */
        public String getMemoryID() {
            if (TextUtils.isEmpty(memoryID)) {
                memoryID = UUID.randomUUID().toString();
            }
            return memoryID;
        }

        public void setMemoryID(String memoryID) {
            this.memoryID = memoryID;
        }

        private String deeplink;

        /**
         * Lazily creates an empty map, so callers can put headers straight into the returned map.
         */
        public HashMap<String, String> getHeader() {
            if (header == null) {
                header = new HashMap<>();
            }
            return header;
        }

        /**
         * Lazily created like the header map, so the returned download object is never null.
         */
        public ExtraData.Download getDownload() {
            if (download == null) {
                download = new ExtraData.Download();
            }
            return download;
        }

        public void setDownload(ExtraData.Download download) {
            this.download = download;
        }

        public String getCreativeId() {
            return creativeId;
        }

        public void setCreativeId(String creativeId) {
            this.creativeId = creativeId;
        }


        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public void setDeeplink(String deeplink) {
            this.deeplink = deeplink;
        }

        public JumpType getJumpType() {
            return jumpType;
        }

        public void setJumpType(JumpType jumpType) {
            this.jumpType = jumpType;
        }

        public String getJumpParam() {
            return jumpParam;
        }

        public void setJumpParam(String jumpParam) {
            this.jumpParam = jumpParam;
        }

        public String getLand() {
            return land;
        }

        public void setLand(String land) {
            this.land = land;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }


        public void setLocalDownloadUrl(String localDownloadUrl) {
            this.localDownloadUrl = localDownloadUrl;
        }

        public String getLocalDownloadUrl() {
            return localDownloadUrl;
        }

        @Override
        public String toString() {
            // Prints only the title and omits every other material field.
            return "Material{" +
                    "title='" + title + '\'' +
                    '}';
        }
    }


    /**
     * 上报的实体类
     */
    public static class AdReportEntity implements Serializable {
        private String url;
        private ReportSDk sdk;
        private int delay;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public ReportSDk getSdk() {
            return sdk;
        }

        public void setSdk(ReportSDk sdk) {
            this.sdk = sdk;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }
    }

    /**
     * 上报的sdk 名称
     */
    public enum ReportSDk {
        /**
         * The only constant; getSdk has nothing else to match.
         */
        http;

        /**
         * Maps a name to a constant by exact, case-sensitive comparison with name(). "http" yields
         * http, while "HTTP", null, empty or any other input returns null.
         */
        public static ReportSDk getSdk(String adSdk) {
            if (TextUtils.isEmpty(adSdk)) {
                return null;
            }
            ReportSDk[] values = ReportSDk.values();
            for (ReportSDk temp : values) {
                if (TextUtils.equals(temp.name(), adSdk)) {
                    return temp;
                }
            }
            return null;
        }
    }

}
