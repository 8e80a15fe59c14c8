/*
 * Builds the flat string map sent with an ad request. getRequestParam merges the device and app
 * fields from createBaseParam with the slot id under "pid". createBaseParam reads identifier,
 * screen, network and OS values through the shared application context. It also packs a second
 * group of values into the nested Ed object, which Gson serializes into the single "ed" entry.
 * Ed.get gathers those values in one pass and returns whatever it managed to fill in.
 */
package com.draralio.sdk.ui.ad.request.mt;

import android.net.wifi.WifiInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.entity.LocationInfo;
import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.FSDigest;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.common.util.FSUdid;
import com.draralio.sdk.common.util.LocationUtil;
import com.draralio.sdk.common.util.NFSDevice;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Description ${请求参数和组装}
 */
public class MTAdRequestHelper {

    /**
     * Starts from the base map and then adds "pid". MTAdRequestImpl.requestAd returns early on an
     * empty slot id before calling this, so on that path "pid" is never the text "null" that
     * String.valueOf would give for a null id.
     */
    public static Map<String, String> getRequestParam(AdEntity adEntity) {
        Map<String, String> param = new HashMap<>();
        param.putAll(createBaseParam(adEntity));
        param.put("pid", String.valueOf(adEntity.getAdSlotId()));
        return param;
    }

    /**
     * Each call reads every value afresh and returns a new map, so nothing carries over between
     * requests.
     */
    private static Map<String, String> createBaseParam(AdEntity adEntity) {

        Map<String, String> param = new HashMap<>();
        param.put("of", "5");
        String imei = FSDevice.Dev.getDeviceID(BaseApp.get());
        // The IMEI fields are added only when an id was read. Both use the upper-cased form, so
        // ids that differ only in letter case, such as "abc" and "ABC", give the same imeimd5.
        if (!TextUtils.isEmpty(imei)) {
            param.put("imei", imei.toUpperCase());
            param.put("imeimd5", FSDigest.md5(imei.toUpperCase()));
        }
        String mac = FSDevice.Wifi.getMacAddress(BaseApp.get());
        // The MAC entry is likewise left out when empty, and it is upper-cased before FSString
        // formats it.
        if (!TextUtils.isEmpty(mac)) {
            param.put("mac", FSString.getFormatedMac(mac.toUpperCase()));
        }
        // Unlike IMEI and MAC, the Android ID is put even when empty or null, since HashMap
        // accepts null values.
        param.put("adid", FSDevice.OS.getAndroidID(BaseApp.get()));
        param.put("t1", "1");
        param.put("t2", "2");
        param.put("t3", FSDevice.ApplicationInfos.getPackageName(BaseApp.get()));
        try {
            // The app name is URL-encoded. Every Java platform must support UTF-8, so the catch is
            // not reached in practice; if it were, "t4" would simply be absent.
            param.put("t4", URLEncoder.encode(FSDevice.Client.getAppName(BaseApp.get()), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            //ignore
        }
        param.put("t5", String.valueOf(FSDevice.Wifi.getConnectType(BaseApp.get())));
        // Width and height are sent as decimal strings, so a 1080 by 2340 screen gives "1080" and
        // "2340".
        int w = FSScreen.getScreenWidth(BaseApp.get());
        int h = FSScreen.getScreenHeight(BaseApp.get());
        param.put("t8", String.valueOf(w));
        param.put("t9", String.valueOf(h));
        param.put("t10", FSDevice.Wifi.getUserAgent(BaseApp.get()));
        param.put("t11", String.valueOf(FSDevice.Network.getTelecom(BaseApp.get())));
        param.put("t12", FSDevice.OS.getBrand());
        param.put("t13", FSDevice.OS.getModel());
        param.put("t14", FSDevice.OS.getVersion());
        // Appending "" turns the value into text, so a null version name becomes the string "null"
        // rather than a missing key.
        param.put("t15", FSDevice.ApplicationInfos.getCurrentVersionName(BaseApp.get()) + "");
        param.put("t16", FSScreen.getScreenDensity(BaseApp.get()) + "");

        // The entity's request id travels inside Ed as yl_reqid.
        Ed ed = Ed.get(adEntity.getReqId());
        // The goods id is copied only when it is non-null and at least two characters long, so
        // "12" is sent while "7" or "" is not.
        if (adEntity.getGoods_id() != null && adEntity.getGoods_id().length() > 1) {
            ed.setGoods_id(adEntity.getGoods_id());
        }
        // Gson names JSON keys after fields, not getters, so the goods id appears as "yl_goods".
        // Null fields are left out by default, while the primitives lat, lon, jb, dso and kst are
        // always written, as 0 when unset.
        param.put("ed", new Gson().toJson(ed));

        return param;
    }


    /**
     * Holds the extra values serialized into "ed"; Ed.get is the factory that fills it.
     */
    public static class Ed {
        private String yl_ak;//一览accessKey
        private String yl_udid;//一览udid
        private String yl_reqid;// 一览请求ID
        private String oaid;//oaid
        private double lat;//纬度
        private double lon;//经度
        private String mcc;//主要的是国家的代码
        private String ipv6;
        private String imsi;
        private long kst;

        private String ssid;//wifi的信息
        private String bssid;//wifi的信息
        private int jb;//是否可能已经被root了。
        private String iccid;//SIM卡的ID
        private int dso;//屏幕方向
        private String city;
        private String country;
        private String yl_goods;//商品ID
        private String sdk_ver;

        public String getSdk_ver() {
            return sdk_ver;
        }

        public void setSdk_ver(String sdk_ver) {
            this.sdk_ver = sdk_ver;
        }

        /**
         * reqId is stored as given, including null.
         */
        public static Ed get(String reqId) {
            Ed ed = new Ed();
            // All setters share one try block. The first exception skips every later step and
            // keeps only the fields set before it. Without a last known location, lat, lon, city
            // and country stay unset.
            try {
                ed.setYl_udid(FSUdid.getInstance().get());
                ed.setYl_ak(FSDevice.Client.getAccessKey());
                ed.setOaid(NFSDevice.OAID);
                ed.setYl_reqid(reqId);
                LocationInfo locationInfo = LocationUtil.getLastLocation(BaseApp.get());
                // Only the LocationInfo itself is checked. If getLocation() returned null, the
                // call would throw and the shared catch would skip every later field.
                if (locationInfo != null) {
                    ed.setLat(locationInfo.getLocation().getLat());
                    ed.setLon(locationInfo.getLocation().getLng());
                }
                ed.setImsi(FSDevice.Dev.getIMSI(BaseApp.get()));
                // Wall clock minus the time since boot (deep sleep included) gives when the device
                // started. For example, 1,700,000,000,000 minus 3,600,000 gives 1,699,996,400,000.
                ed.setKst(System.currentTimeMillis() - SystemClock.elapsedRealtime());
                WifiInfo wifiInfo = FSDevice.Wifi.getWifiInfo(BaseApp.get());
                if (wifiInfo != null) {
                    // Android wraps a UTF-8 SSID in double quotes; these are stripped, so
                    // "\"Home\"" becomes "Home".
                    ed.setSsid(wifiInfo.getSSID().replace("\"", ""));
                    ed.setBssid(wifiInfo.getBSSID());
                }
                // Stored as 1 when root is detected and 0 otherwise.
                ed.setJb(FSDevice.Dev.isRoot() ? 1 : 0);
                ed.setIccid(FSDevice.Dev.getSimID(BaseApp.get()));
                ed.setDso(FSScreen.getScreenOrizanter(BaseApp.get()));
                ed.setIpv6(FSDevice.Network.getIPV6Address());
                ed.setMcc(FSDevice.Network.getCountryZipCode(BaseApp.get()));
                // City and country reuse the location read above, so they come from the same fix
                // as lat and lon.
                if (locationInfo != null) {
                    ed.setCity(locationInfo.getCity());
                    ed.setCountry(locationInfo.getCountry());
                }
                // Set last, so any earlier exception leaves sdk_ver unset and Gson omits it.
                ed.setSdk_ver("2.0.0.4");
            } catch (Exception e) {
                //ignore
            }
            return ed;
        }

        public String getYl_ak() {
            return yl_ak;
        }

        public void setYl_ak(String yl_ak) {
            this.yl_ak = yl_ak;
        }

        public String getYl_udid() {
            return yl_udid;
        }

        public void setYl_udid(String yl_udid) {
            this.yl_udid = yl_udid;
        }

        public String getOaid() {
            return oaid;
        }

        public void setOaid(String oaid) {
            this.oaid = oaid;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public String getImsi() {
            return imsi;
        }

        public void setImsi(String imsi) {
            this.imsi = imsi;
        }

        public long getKst() {
            return kst;
        }

        public void setKst(long kst) {
            this.kst = kst;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getBssid() {
            return bssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public int getJb() {
            return jb;
        }

        public void setJb(int jb) {
            this.jb = jb;
        }

        public String getIccid() {
            return iccid;
        }

        public void setIccid(String iccid) {
            this.iccid = iccid;
        }

        public int getDso() {
            return dso;
        }

        public void setDso(int dso) {
            this.dso = dso;
        }

        public String getIpv6() {
            return ipv6;
        }

        public void setIpv6(String ipv6) {
            this.ipv6 = ipv6;
        }

        public String getMcc() {
            return mcc;
        }

        public void setMcc(String mcc) {
            this.mcc = mcc;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getYl_reqid() {
            return yl_reqid;
        }

        public void setYl_reqid(String yl_reqid) {
            this.yl_reqid = yl_reqid;
        }

        /**
         * These accessors are named goods_id but read and write yl_goods, which is the name Gson
         * emits.
         */
        public String getGoods_id() {
            return yl_goods;
        }

        public void setGoods_id(String goods_id) {
            this.yl_goods = goods_id;
        }
    }


}
