/*
 * Holds an ad's ext_data after Gson maps the JSON text onto these fields by their exact names, so
 * a renamed field silently stops reading its key. The tracking lists are read by the reporting
 * code and the conf by the views. Download is copied by Adjump onto the material it hands to the
 * download service. Every class is Serializable so these objects can go into an Intent's extras,
 * as that material does; any new nested type must stay Serializable too.
 */
package com.draralio.sdk.ui.ad.entity.mt;

import com.google.gson.Gson;
import com.draralio.sdk.common.util.FSLogcat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The ad answer's ext_data (a JSON text): the extra tracking URLs (report, play, buffer, dp,
 * download) and the display settings (conf).
 */
public class ExtraData implements Serializable {
    /**
     * Field names double as JSON keys. Gson leaves a field null when the ad omits its key, so
     * readers must null-check each list.
     */
    private Report report;
    private Play play;
    private List<Buffer> buffer;
    private Dp dp;
    private Conf conf;
    private Download download;
    /**
     * A flag that callers flip with setReported; Gson also fills it if the text carries a reported
     * key.
     */
    private boolean reported;

    /**
     * Null when the text is not an ExtraData JSON object.
     */
    public static ExtraData parse(String json) {
        try {
            // Gson returns null for a null or empty text. It throws on malformed JSON or a
            // non-object, and the catch turns that into null as well.
            return new Gson().fromJson(json, ExtraData.class);
        } catch (Exception e) {
            FSLogcat.e("ExtraData", "parse ext_data failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Getters return the stored references, not copies, so a caller that edits a list changes this
     * ad.
     */
    public Report getReport() {
        return report;
    }

    public Play getPlay() {
        return play;
    }

    public List<Buffer> getBuffer() {
        return buffer;
    }

    public Dp getDp() {
        return dp;
    }

    /**
     * Created on first access, so an ad without conf reads the defaults.
     */
    public Conf getConf() {
        if (conf == null) {
            // Stored after creation, so later calls return the same object with its defaults: null
            // strings and zero counts.
            conf = new Conf();
        }
        return conf;
    }

    public Download getDownload() {
        return download;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public static class Report implements Serializable {
        private List<String> skip;
        private List<String> close;

        public List<String> getSkip() {
            return skip;
        }

        public List<String> getClose() {
            return close;
        }
    }

    public static class Play implements Serializable {
        private List<String> begin;
        private List<String> fail;
        private List<String> finish;
        private List<String> resume;
        private List<String> pause;

        public List<String> getBegin() {
            return begin;
        }

        public List<String> getFail() {
            return fail;
        }

        public List<String> getFinish() {
            return finish;
        }

        public List<String> getResume() {
            return resume;
        }

        public List<String> getPause() {
            return pause;
        }
    }

    /**
     * URLs to call once the video has played time seconds.
     */
    public static class Buffer implements Serializable {
        /**
         * An int, so a fractional time in the JSON makes Gson fail, and parse then returns null
         * for the whole ext_data.
         */
        private int time;
        private List<String> url;
        /**
         * There is no setter, so within this class the flag only holds the value Gson read.
         */
        private boolean reported;

        public int getTime() {
            return time;
        }

        public List<String> getUrl() {
            return url;
        }

        public boolean isReported() {
            return reported;
        }
    }

    /**
     * Deep link tracking.
     */
    public static class Dp implements Serializable {
        private List<String> begin;
        private List<String> finish;
        private List<String> fail;

        public List<String> getBegin() {
            return begin;
        }

        public List<String> getFinish() {
            return finish;
        }

        public List<String> getFail() {
            return fail;
        }
    }

    public static class Conf implements Serializable {
        /**
         * Each conf field stays null or 0 when absent, so views must handle missing strings.
         */
        private String cp_head;
        private String thumbnail;
        private String button_text;
        private String html_cover;
        /**
         * Read by Adjump as the TaskID extra it passes to the download service.
         */
        private String down_hash;
        // seconds
        private int video_total;
        private int front_skip;
        private int goods_duration;
        /**
         * Price and sales are kept as text exactly as sent, with no number parsing.
         */
        private String goods_price;
        private String goods_sales;
        private String goods_btn_gif;

        public String getCp_head() {
            return cp_head;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getButton_text() {
            return button_text;
        }

        public String getHtml_cover() {
            return html_cover;
        }

        public String getDown_hash() {
            return down_hash;
        }

        public int getVideo_total() {
            return video_total;
        }

        public int getFront_skip() {
            return front_skip;
        }

        public int getGoods_duration() {
            return goods_duration;
        }

        public String getGoods_price() {
            return goods_price;
        }

        public String getGoods_sales() {
            return goods_sales;
        }

        public String getGoods_btn_gif() {
            return goods_btn_gif;
        }
    }

    /**
     * A download ad's tracking URLs, and which of them were sent (kept with the download's row).
     */
    public static class Download implements Serializable {
        /**
         * One list per install stage, like the other tracking groups; any of them may be null.
         */
        private List<String> begin;
        private List<String> finish;
        private List<String> ready_install;
        private List<String> install;
        private List<String> active;
        /**
         * Adjump fills this from the material's memory id when the material's own Download has no
         * material id.
         */
        private String materialID;
        /**
         * Request headers that Adjump copies from the material for the download.
         */
        private HashMap<String, String> header;
        /**
         * One flag per list above, false until a setter marks it; Java serialization keeps the
         * flags with the object.
         */
        private boolean isBegin;
        private boolean isFinish;
        private boolean isReady_install;
        private boolean isInstall;
        private boolean isActive;

        public List<String> getBegin() {
            return begin;
        }

        public List<String> getFinish() {
            return finish;
        }

        public List<String> getReady_install() {
            return ready_install;
        }

        public List<String> getInstall() {
            return install;
        }

        public List<String> getActive() {
            return active;
        }

        public String getMaterialID() {
            return materialID;
        }

        /**
         * Setters exist only for materialID, header and the flags, the parts the client writes
         * after parsing.
         */
        public void setMaterialID(String materialID) {
            this.materialID = materialID;
        }

        public HashMap<String, String> getHeader() {
            return header;
        }

        public void setHeader(HashMap<String, String> header) {
            this.header = header;
        }

        public boolean isBegin() {
            return isBegin;
        }

        public void setIsBegin(boolean isBegin) {
            this.isBegin = isBegin;
        }

        public boolean isFinish() {
            return isFinish;
        }

        public void setIsFinish(boolean isFinish) {
            this.isFinish = isFinish;
        }

        public boolean isReady_install() {
            return isReady_install;
        }

        public void setIsReady_install(boolean isReady_install) {
            this.isReady_install = isReady_install;
        }

        public boolean isInstall() {
            return isInstall;
        }

        public void setIsInstall(boolean isInstall) {
            this.isInstall = isInstall;
        }

        public boolean isActive() {
            return isActive;
        }

        public void setIsActive(boolean isActive) {
            this.isActive = isActive;
        }
    }
}
