package com.draralio.sdk.player.core;

import android.text.TextUtils;

import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.common.net.YLHttpClient;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Play;
import com.draralio.sdk.entity.PlayUrlList;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.player.proxy.file.FileNameGenerator;
import com.draralio.sdk.player.proxy.file.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The player's access to videos: their play URLs from the API server, and a file cache that
 * preLoad fills with the next video so it starts without waiting for the network.
 */
public class HttpProxy extends Request {
    private static final String TAG = "HttpProxy";
    /**
     * volatile makes the double-checked locking in getInstance sound: without it, another thread
     * could see the reference before the constructor has finished.
     */
    private static volatile HttpProxy sInstance;

    // play URLs fetched by preLoad, used once by requestUrl (main thread only)
    private final Map<String, PlayUrlList> mPreloaded = new HashMap<>();
    private final FileNameGenerator mFileNameGenerator = new Md5FileNameGenerator();

    public static HttpProxy getInstance() {
        if (sInstance == null) {
            synchronized (HttpProxy.class) {
                if (sInstance == null) {
                    sInstance = new HttpProxy();
                }
            }
        }
        return sInstance;
    }

    private HttpProxy() {
    }

    /**
     * The play URLs of a video; result gets null when they cannot be had.
     */
    public void requestUrl(final String videoId, final Result result) {
        // remove, not get: a preloaded list answers only one request, and the next request for the
        // same id goes to the network again.
        PlayUrlList preloaded = mPreloaded.remove(videoId);
        if (preloaded != null) {
            // This answer comes before requestUrl returns; the network path answers later, from
            // the request callback.
            result.call(preloaded);
            return;
        }
        String url = Urls.getCommonUrl(Path.VIDEO_PLAY_URL);
        if (TextUtils.isEmpty(url)) {
            // no domains yet: Request would drop the call without an answer
            FSLogcat.e(TAG, "no play url address, sdk not initialized");
            result.call(null);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("id", videoId);
        request(url, map, new NSubscriber<PlayUrlList>() {
            @Override
            public void onNext(PlayUrlList playUrlList) {
                result.call(playUrlList);
            }

            @Override
            public void onError(Throwable e) {
                FSLogcat.e(TAG, "play url of " + videoId + " failed: " + e.getMessage());
                result.call(null);
            }
        });
    }

    /**
     * Fetches the play URLs of a video and downloads its first play into the cache.
     */
    public void preLoad(final MediaInfo info) {
        // Without a video id nothing is fetched or cached.
        if (info == null || TextUtils.isEmpty(info.getVideo_id())) return;
        final String videoId = info.getVideo_id();
        // This passes through requestUrl, so a list already preloaded for this id is taken out and
        // put back below, not fetched again.
        requestUrl(videoId, new Result() {
            @Override
            public void call(PlayUrlList list) {
                // An empty answer keeps nothing, so the next requestUrl for this id goes to the
                // network.
                if (list == null || list.getBitrates() == null || list.getBitrates().isEmpty()) {
                    return;
                }
                // Kept even when no download starts below, so the next requestUrl still skips the
                // network.
                mPreloaded.put(videoId, list);
                // Only the first play is cached, so get finds a file only for that play's uri.
                Play play = list.getBitrates().get(0);
                if (play != null && !TextUtils.isEmpty(play.getUri())) {
                    download(play.getUri());
                }
            }
        });
    }

    /**
     * What the player opens for url: the cached file when the whole video is cached, else url.
     */
    public String get(String url) {
        // Null or empty comes back as given, with no file lookup.
        if (TextUtils.isEmpty(url)) return url;
        File file = cacheFile(url);
        // Only a file renamed into place by download exists under this name, so a file here is a
        // complete one.
        return file != null && file.exists() ? file.getAbsolutePath() : url;
    }

    private File cacheFile(String url) {
        // Without the application there is no cache: get returns the url and download does
        // nothing.
        if (BaseApp.get() == null) return null;
        // One file per generated name. The same url must always give the same name, or the cached
        // file is never found.
        return new File(new File(BaseApp.get().getCacheDir(), "video-cache"), mFileNameGenerator.generate(url));
    }

    private void download(final String url) {
        final File file = cacheFile(url);
        // Already cached, or not a network url (such as a local path): nothing to fetch. "http"
        // also covers "https".
        if (file == null || file.exists() || !url.startsWith("http")) return;
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).build();
        // These callbacks run on an OkHttp thread, so they touch only files, never mPreloaded.
        YLHttpClient.instance.getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed preload is only logged; get keeps returning the network url.
                FSLogcat.e(TAG, "preload " + url + " failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body is not read here, so closing it frees the connection.
                    response.close();
                    return;
                }
                // written aside and renamed, so get never hands out a partial file
                File dir = file.getParentFile();
                // The result of mkdirs is not checked; if the directory is not there,
                // FileOutputStream throws below.
                dir.mkdirs();
                File tmp = new File(dir, file.getName() + ".download");
                // Both streams close even on error. An IOException mid-copy leaves the partial
                // .download file and goes back to OkHttp; a later attempt truncates it.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                // If the rename fails, the copy is dropped and the url keeps playing from the
                // network.
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                }
            }
        });
    }
}
