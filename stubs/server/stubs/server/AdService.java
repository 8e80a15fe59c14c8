package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the DraraLio ad service (direct ads, source 202) and its tracking and report
 * servers, built from the "ads" part of data.json (positions with their slots and sources,
 * materials by slot id) and its goods.
 *
 * GET /api/ad/config?os=android answers the MTAdConfig the SDK reads:
 * {"retcode":"0","retmsg":"ok","data":{"ad_list":[{"position":"feed","channel_id":"1","first_pos":2,
 * "interval_num":3,"is_loop":"1","ad_ids":["feed_left",...],"sdk_bottom":"{\"feed_left\":[{\"alli\":202,
 * \"psid\":\"feed_left\",\"style\":\"1\"}],...}"},...],"feed_play":1,"alli_weight":"{\"202\":3}"}}
 * (sdk_bottom and alli_weight are JSON texts); another os answers retcode "1".
 * Positions: feed (channel 1: styles 1, 2, 4 (a download ad), 5, 6; channel 2: slot feed_none,
 * which has no material, then a Toutiao source whose code id has no ad, then a GDT express one;
 * channel 3: a Toutiao feed, a Baidu and a Kuaishou source), feed_vertical (a video ad, a download
 * ad, a Toutiao draw video and a GDT unified ad), relate, vertical_box (style 9: shown on the video
 * at its position), banner (style 7, the banner's own holder, then a Toutiao express source),
 * fasten_cool (a 640x100 strip, with an html_cover), pre_player (front_skip 5), post_player,
 * magic_card (style 12, from the goods of the ed's yl_goods). A third-party source has a
 * numeric code id (the SDK stand-ins have an ad for it) on a slot without material.
 *
 * GET /ad/s?pid=SLOT&ed={json}&... answers the MTAdEntity of the slot:
 * {"pid":SLOT,"ctype":4,"mtls":[{"p0":title,"p1":sub title,"p5":sub title,"p6":image URL,
 * "p9":landing page URL,"p11":app URL (download ads),"p12":app package (download ads),
 * "p16":video URL (video ads)}],"ext_data":"{json}","tview":URL,"monitor_url":[URL],
 * "click_m_url":[URL]} where ext_data holds report{skip,close}, play{begin,fail,finish,resume,pause}
 * and buffer[{time,url}] for video ads, conf{cp_head,thumbnail,button_text,html_cover,down_hash,
 * video_total,front_skip,goods_duration,goods_price,goods_sales} and, for download ads,
 * download{begin,finish,ready_install,install,active,materialID}. A slot without material (or a
 * magic card without known goods) answers "mtls":[]; a missing pid answers HTTP 400.
 * Tracking URLs are /ad/track?ev=EVENT&pid=SLOT&req=REQ plus macros (_TIMESTAMP_, _DOWNX_POS_,
 * ...) for the client to fill; the server keeps each call (ApiServer.tracked()) and answers {}.
 * POST or GET /report/... (the report domain) is kept the same way and answers {"code":0}.
 */
public final class AdService {

    private final Store mStore;
    private final JsonObject mMaterials;
    private final List<String> mTracked = new ArrayList<>();

    AdService(Store store) {
        mStore = store;
        mMaterials = store.ads.getAsJsonObject("materials");
    }

    synchronized List<String> tracked() {
        return new ArrayList<>(mTracked);
    }

    private synchronized void keep(String call) {
        mTracked.add(call);
    }

    /** /ad/... paths; null for a path that is not the ad service's */
    ApiServer.Reply route(ApiServer.Call c) {
        if (c.path.equals("/ad/s")) return answer(c);
        if (c.path.equals("/ad/track")) return track(c);
        return null;
    }

    ApiServer.Reply config(ApiServer.Call c) {
        JsonObject o = new JsonObject();
        if (!"android".equals(c.p("os"))) {
            o.addProperty("retcode", "1");
            o.addProperty("retmsg", "unsupported os " + c.p("os"));
            return ApiServer.json(o);
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : mStore.ads.getAsJsonArray("positions")) {
            JsonObject position = element.getAsJsonObject().deepCopy();
            JsonElement bottom = position.remove("bottom");
            if (bottom != null) position.addProperty("sdk_bottom", bottom.toString());
            list.add(position);
        }
        JsonObject data = new JsonObject();
        data.add("ad_list", list);
        data.add("feed_play", mStore.ads.get("feed_play"));
        data.addProperty("alli_weight", mStore.ads.get("alli_weight").toString());
        o.addProperty("retcode", "0");
        o.addProperty("retmsg", "ok");
        o.add("data", data);
        return ApiServer.json(o);
    }

    private ApiServer.Reply answer(ApiServer.Call c) {
        String pid = c.p("pid");
        if (pid.isEmpty()) return ApiServer.json(400, ApiServer.error(400, "missing pid"));
        JsonObject ed = new JsonObject();
        try {
            JsonElement parsed = JsonParser.parseString(c.p("ed"));
            if (parsed.isJsonObject()) ed = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            // no ed: a plain request
        }
        String req = ed.has("yl_reqid") && !ed.get("yl_reqid").isJsonNull() ? ed.get("yl_reqid").getAsString() : "";
        JsonObject o = new JsonObject();
        o.addProperty("pid", pid);
        o.addProperty("ctype", 4);
        JsonArray mtls = new JsonArray();
        o.add("mtls", mtls);
        JsonObject material = mMaterials.has(pid) ? mMaterials.getAsJsonObject(pid) : null;
        Store.Goods goods = null;
        if (material != null && material.has("goods")) {
            String goodsId = ed.has("yl_goods") && !ed.get("yl_goods").isJsonNull() ? ed.get("yl_goods").getAsString() : "";
            goods = mStore.goods.get(goodsId);
            if (goods == null) material = null;
        }
        if (material == null) return ApiServer.json(o);

        String base = c.base;
        String title = goods != null ? goods.title : str(material, "title");
        String image = goods != null ? goods.id : str(material, "image");
        JsonObject mtl = new JsonObject();
        mtl.addProperty("p0", title);
        mtl.addProperty("p1", goods != null ? goods.sales : str(material, "sub_title"));
        mtl.addProperty("p5", goods != null ? goods.price : str(material, "sub_title"));
        mtl.addProperty("p6", base + "/img/" + image + ".png");
        mtl.addProperty("p9", base + str(material, "land"));
        if (material.has("download")) {
            mtl.addProperty("p11", base + "/media/" + str(material, "download") + ".apk");
            mtl.addProperty("p12", str(material, "package"));
        }
        if (material.has("video")) mtl.addProperty("p16", base + "/media/" + str(material, "video") + "_sd.mp4");
        mtls.add(mtl);

        String track = base + "/ad/track?pid=" + pid + "&req=" + req + "&ev=";
        o.addProperty("tview", track + "tview");
        o.add("monitor_url", urls(track + "show&ts=_TIMESTAMP_"));
        o.add("click_m_url", urls(track + "click&ts=_TIMESTAMP_&dx=_DOWNX_POS_&dy=_DOWNY_POS_&ux=_UPX_POS_&uy=_UPY_POS_"));

        JsonObject ext = new JsonObject();
        JsonObject report = new JsonObject();
        report.add("skip", urls(track + "skip"));
        report.add("close", urls(track + "close"));
        ext.add("report", report);
        if (material.has("video")) {
            JsonObject play = new JsonObject();
            for (String ev : new String[]{"begin", "fail", "finish", "resume", "pause"}) {
                play.add(ev, urls(track + "play_" + ev + "&t=_VIDEO_TIME_"));
            }
            ext.add("play", play);
            JsonObject buffer = new JsonObject();
            buffer.addProperty("time", 3);
            buffer.add("url", urls(track + "buffer_3"));
            JsonArray buffers = new JsonArray();
            buffers.add(buffer);
            ext.add("buffer", buffers);
        }
        JsonObject conf = new JsonObject();
        conf.addProperty("cp_head", base + "/img/" + image + ".png");
        conf.addProperty("thumbnail", base + "/img/" + image + ".png");
        conf.addProperty("button_text", material.has("button_text") ? str(material, "button_text") : "查看详情");
        if (material.has("html_cover")) conf.addProperty("html_cover", str(material, "html_cover"));
        conf.addProperty("video_total", material.has("video_total") ? material.get("video_total").getAsInt() : 0);
        conf.addProperty("front_skip", material.has("front_skip") ? material.get("front_skip").getAsInt() : 0);
        if (goods != null) {
            conf.addProperty("goods_duration", goods.duration);
            conf.addProperty("goods_price", goods.price);
            conf.addProperty("goods_sales", goods.sales);
        }
        if (material.has("download")) {
            conf.addProperty("down_hash", ApiServer.md5(str(material, "download")));
            JsonObject download = new JsonObject();
            for (String ev : new String[]{"begin", "finish", "ready_install", "install", "active"}) {
                download.add(ev, urls(track + "download_" + ev));
            }
            download.addProperty("materialID", pid + "-" + str(material, "download"));
            ext.add("download", download);
        }
        ext.add("conf", conf);
        o.addProperty("ext_data", ext.toString());
        return ApiServer.json(o);
    }

    private ApiServer.Reply track(ApiServer.Call c) {
        if (c.p("ev").isEmpty() || c.p("pid").isEmpty()) return ApiServer.json(400, ApiServer.error(400, "missing ev or pid"));
        keep(c.headers.get("uri"));
        return ApiServer.json(new JsonObject());
    }

    ApiServer.Reply report(ApiServer.Call c) {
        keep(c.headers.get("uri") + (c.body.isEmpty() ? "" : " " + c.body));
        return ApiServer.json(ApiServer.ok());
    }

    ApiServer.Reply land(ApiServer.Call c) {
        String slot = c.path.substring("/land/".length());
        JsonObject material = mMaterials.has(slot) ? mMaterials.getAsJsonObject(slot) : null;
        if (material == null) return ApiServer.html(404, "<html><body>no page</body></html>");
        String title = material.has("title") ? str(material, "title") : slot;
        return ApiServer.html(200, "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3></body></html>");
    }

    /** the [width, height] of the material image of that name (image_size), or null */
    int[] imageSize(String name) {
        for (Map.Entry<String, JsonElement> entry : mMaterials.entrySet()) {
            JsonObject material = entry.getValue().getAsJsonObject();
            if (material.has("image_size") && name.equals(str(material, "image"))) {
                JsonArray size = material.getAsJsonArray("image_size");
                return new int[]{size.get(0).getAsInt(), size.get(1).getAsInt()};
            }
        }
        return null;
    }

    boolean hasImage(String name) {
        return hasMaterialValue("image", name);
    }

    boolean hasVideo(String name) {
        return hasMaterialValue("video", name);
    }

    boolean hasApp(String name) {
        return hasMaterialValue("download", name);
    }

    private boolean hasMaterialValue(String key, String value) {
        for (Map.Entry<String, JsonElement> entry : mMaterials.entrySet()) {
            JsonObject material = entry.getValue().getAsJsonObject();
            if (material.has(key) && value.equals(str(material, key))) return true;
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static JsonArray urls(String url) {
        JsonArray array = new JsonArray();
        array.add(url);
        return array;
    }
}
