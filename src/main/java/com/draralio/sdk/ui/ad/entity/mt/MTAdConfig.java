/*
 * Holds an ad configuration reply: a retcode and retmsg pair plus a Config whose ad_list carries
 * one PageConfig per placement. The classes only store values through getters and setters. Three
 * PageConfig getters (position, channel_id, bottomAds) replace a null field with a default and
 * write it back. Callers therefore always get a non-null value, and later reads return that same
 * stored object.
 */
package com.draralio.sdk.ui.ad.entity.mt;

import com.draralio.sdk.ui.ad.entity.AdSource;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MTAdConfig {

    private String retcode;
    private String retmsg;
    /**
     * Stays null until setData is called; toString prints it through Config.toString.
     */
    private Config data;

    public String getRetcode() {
        return retcode;
    }

    public void setRetcode(String retcode) {
        this.retcode = retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public void setRetmsg(String retmsg) {
        this.retmsg = retmsg;
    }

    public Config getData() {
        return data;
    }

    public void setData(Config data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // String concatenation renders a null field as the text null, and data is shown with
        // Config.toString, which includes only ad_list.
        return "MTAdConfig{" +
                "retcode='" + retcode + '\'' +
                ", retmsg='" + retmsg + '\'' +
                ", data=" + data +
                '}';
    }

    public static class Config {

        /**
         * May be null, because neither accessor substitutes an empty list.
         */
        private List<PageConfig> ad_list;

        public List<PageConfig> getAd_list() {
            return ad_list;
        }

        public void setAd_list(List<PageConfig> ad_list) {
            this.ad_list = ad_list;
        }

        /**
         * Starts at 1 and keeps that value unless setFeed_play replaces it.
         */
        private int feed_play = 1;

        public int getFeed_play() {
            return feed_play;
        }

        public void setFeed_play(int feed_play) {
            this.feed_play = feed_play;
        }

        /**
         * Kept as a raw string; nothing in this class parses it.
         */
        private String alli_weight;

        public void setAlli_weight(String alli_weight) {
            this.alli_weight = alli_weight;
        }

        public String getAlli_weight() {
            return alli_weight;
        }

        @Override
        public String toString() {
            // Only ad_list is printed; feed_play and alli_weight do not appear in this text.
            return "Config{" +
                    "ad_list=" + ad_list +
                    '}';
        }
    }

    public static class PageConfig {
        private String is_loop = "1"; //是否循环
        private String position;
        /**
         * first_pos and interval_num are plain ints, so they read 0 when never set.
         */
        private int first_pos;
        private int interval_num;
        private String repeated_id;
        /**
         * Read and written through getAd_bottom and setAd_bottom, not accessors named after the
         * field; toString also labels it ad_bottom.
         */
        private String sdk_bottom;
        private String channel_id;
        private List<String> ad_ids;
        /**
         * String keys mapped to ordered AdSource queues; getBottomAds creates the map on first use
         * when it is null.
         */
        private Map<String, LinkedList<AdSource>> bottomAds;


        public String getIs_loop() {
            return is_loop;
        }

        public void setIs_loop(String is_loop) {
            this.is_loop = is_loop;
        }

        public String  getPosition() {
            // A null position becomes the empty string and is stored, so the next call returns it
            // without entering this branch.
            if(position ==null){
                position ="";
            }
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public int getFirst_pos() {
            return first_pos;
        }

        public void setFirst_pos(int first_pos) {
            this.first_pos = first_pos;
        }

        public int getInterval_num() {
            return interval_num;
        }

        public void setInterval_num(int interval_num) {
            this.interval_num = interval_num;
        }


        public List<String> getAd_ids() {
            return ad_ids;
        }

        public void setAd_ids(List<String> ad_ids) {
            this.ad_ids = ad_ids;
        }

        public String getRepeated_id() {
            return repeated_id;
        }

        public void setRepeated_id(String repeated_id) {
            this.repeated_id = repeated_id;
        }

        public String getAd_bottom() {
            return sdk_bottom;
        }

        public void setAd_bottom(String sdk_bottom) {
            this.sdk_bottom = sdk_bottom;
        }

        
        public Map<String, LinkedList<AdSource>> getBottomAds() {
            // The live map is returned, not a copy, so entries a caller puts into it stay on this
            // PageConfig; lazy creation makes that work even when no map was ever set.
            if(bottomAds ==null){
                bottomAds = new HashMap<>();
            }
            return bottomAds;
        }

        public void setBottomAds(Map<String, LinkedList<AdSource>> bottomAds) {
            this.bottomAds = bottomAds;
        }

        public String getChannel_id() {
            // A missing channel id reads as "0", and that default is written into the field.
            if(channel_id ==null){
                channel_id ="0";
            }
            return channel_id;
        }

        public void setChannel_id(String channel_id) {
            this.channel_id = channel_id;
        }

        @Override
        public String toString() {
            // Fields are read directly, so position and bottomAds show as null unless their
            // getters ran first; is_loop and channel_id are left out.
            return "PageConfig{" +
                    "position='" + position + '\'' +
                    ", first_pos=" + first_pos +
                    ", interval_num=" + interval_num +
                    ", ad_ids=" + ad_ids +
                    ", repeated_id='" + repeated_id + '\'' +
                    ", ad_bottom='" + sdk_bottom + '\'' +
                    ", bottomAds=" + bottomAds +
                    '}';
        }

    }
}
