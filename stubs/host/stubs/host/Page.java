package stubs.host;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.ui.custom.CustomListener;
import com.draralio.sdk.ui.custom.FeedExpress;
import com.lt.app.guide.FullscreenDialogFragment;
import com.lt.plugin.ActivityCallback;
import com.lt.plugin.FileChooserHandler;
import com.lt.plugin.IScan;
import com.lt.plugin.PermissionActivity;
import com.lt.plugin.PluginBaseHandler;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.PluginLifecycle;
import com.lt.plugin.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Stand-in for the app's web page: it calls the modules registered in PluginBridge as the page's
 * script bridge does (the module's public method named by the action, called as
 * method(JSONObject params, PermissionActivity activity, PluginBaseHandler handler)), hears every
 * answer and event through its handlers and every PluginBridge.dispatch, and does what the page
 * does around them ("host" calls: see HostRun).
 */
class Page {
    private final PrintStream out;
    private final Device device;
    private final PermissionActivity activity;
    private ResultCallback<String> album;

    Page(PrintStream out, Device device, PermissionActivity activity) {
        this.out = out;
        this.device = device;
        this.activity = activity;
        PluginBridge.getInstance().setPage(new ResultCallback<String>() {
            @Override
            public void onResult(String message) {
                Page.this.out.println("   page <- " + message);
            }
        });
    }

    /** A handler that prints what reaches it, marked with the call it was given to. */
    private PluginBaseHandler handler(final String label) {
        return new PluginBaseHandler() {
            @Override
            public void onEvent(int action, String json, boolean keepCallback) {
                out.println("   <- " + label + (action == PluginBridge.ACTION_EVENT ? " event " : " result ") + json
                        + (keepCallback ? " (kept)" : ""));
            }
        };
    }

    void call(String label, String module, String action, JSONObject params) throws Exception {
        if ("host".equals(module)) {
            host(label, action, params);
            return;
        }
        Object m = PluginBridge.getInstance().getModule(module);
        if (m == null) {
            out.println("   no module " + module);
            return;
        }
        try {
            Method method = m.getClass().getMethod(action, JSONObject.class, PermissionActivity.class, PluginBaseHandler.class);
            method.invoke(m, params, activity, handler(label));
            return;
        } catch (NoSuchMethodException e) {
            // the modules below answer through their own interface, which the page calls directly
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        if (m instanceof IScan && action.equals("startScan")) {
            startScan(label, (IScan) m);
        } else if (m instanceof IScan && action.equals("scanBitmap")) {
            out.println("   <- " + label + " returned \"" + ((IScan) m).scanBitmap(activity, qr(params.optString("text"))) + "\"");
        } else if (m instanceof FileChooserHandler && action.equals("openPicker")) {
            ((FileChooserHandler) m).openPicker(activity, params.optInt("mode", 1), params.optInt("requestCode", 1));
        } else if (m instanceof FileChooserHandler && action.equals("parseUris")) {
            out.println("   <- " + label + " returned " + Arrays.toString(((FileChooserHandler) m).parseUris(picked(params))));
        } else {
            out.println("   no action " + module + "." + action);
        }
    }

    private void startScan(final String label, IScan scan) {
        scan.startScan(activity, new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                out.println("   <- " + label + " result \"" + result + "\"");
            }
        }, new ActivityCallback<PermissionActivity, ResultCallback<String>>() {
            @Override
            public void onResult(PermissionActivity a, ResultCallback<String> callback) {
                out.println("   <- " + label + " album asked by " + a.getClass().getSimpleName());
                album = callback;
            }
        });
    }

    /** A QR code of the text, or a blank image when the text is empty. */
    private static Bitmap qr(String text) throws WriterException {
        int size = 240;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text.isEmpty()) return bitmap;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (matrix.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        return bitmap;
    }

    /** A picker's answer: "uris" as ClipData, "uri" as its data, neither as no intent. */
    private static Intent picked(JSONObject params) {
        JSONArray uris = params.optJSONArray("uris");
        if (uris != null && uris.length() > 0) {
            ClipData clip = ClipData.newRawUri("picked", Uri.parse(uris.optString(0)));
            for (int i = 1; i < uris.length(); i++) clip.addItem(new ClipData.Item(Uri.parse(uris.optString(i))));
            Intent intent = new Intent();
            intent.setClipData(clip);
            return intent;
        }
        if (params.has("uri")) return new Intent().setData(Uri.parse(params.optString("uri")));
        return null;
    }

    /** The SDK's feed card, as an app embeds it: in a box at the top of the top screen. */
    private void feedExpress(final String label, JSONObject p) {
        FrameLayout box = new FrameLayout(device.top());
        ((ViewGroup) device.top().findViewById(android.R.id.content)).addView(box,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        device.settle(0); // laid out, so the card takes the box's width
        new FeedExpress().show(box, p.optString("channelId"), p.optInt("type"), p.optInt("size", 1), new CustomListener() {
            @Override
            public void onSuccess(int hashcode, MediaList mediaList) {
                out.println("   <- " + label + " onSuccess " + mediaList.getData().size() + " video(s)");
            }

            @Override
            public void onError(int hashcode, Throwable throwable) {
                out.println("   <- " + label + " onError " + throwable);
            }

            @Override
            public void noData(int hashcode) {
                out.println("   <- " + label + " noData");
            }

            @Override
            public void onShow(View view, MediaInfo mediaInfo) {
                out.println("   <- " + label + " onShow " + mediaInfo.getVideo_id() + " \"" + mediaInfo.getTitle() + "\"");
            }

            @Override
            public void onClick(View view, MediaInfo mediaInfo) {
                out.println("   <- " + label + " onClick " + mediaInfo.getVideo_id());
            }
        });
    }

    private static String[] permissions(JSONObject p) {
        JSONArray names = p.optJSONArray("permissions");
        String[] permissions = new String[names == null ? 0 : names.length()];
        for (int i = 0; i < permissions.length; i++) permissions[i] = names.optString(i);
        return permissions;
    }

    private void host(final String label, String action, JSONObject p) {
        String id = p.has("id") ? p.optString("id") : null;
        String text = p.has("text") ? p.optString("text") : null;
        switch (action) {
            case "click":
                device.click(id, text, p.optInt("index"));
                break;
            case "type":
                device.type(id, text, p.optInt("index"), p.optString("value"));
                break;
            case "notification":
                device.tapNotification(p.optInt("index"), text);
                break;
            case "feedExpress":
                feedExpress(label, p);
                break;
            case "tap":
                device.tap(id, text, p.optInt("index"), p.optInt("count", 1));
                break;
            case "scroll":
                device.scroll(id, p.optInt("index"), p.optInt("to"));
                break;
            case "back":
                device.back();
                break;
            case "wait":
                device.settle(p.optLong("ms"));
                break;
            case "permission":
                device.permission(p.optBoolean("grant"), p.optBoolean("forever"));
                break;
            case "result":
                device.result(p.optInt("resultCode", -1), picked(p));
                break;
            case "broadcast":
                Intent intent = new Intent(p.optString("action"));
                JSONObject extras = p.optJSONObject("extras");
                // Only Integer and Boolean values keep their type here. A long, a double, a nested
                // object or an array, and JSON null, are put as their string form, so the app
                // reads them as String extras. A real broadcast can carry each of these types as
                // typed extras.
                for (Iterator<String> it = extras != null ? extras.keys() : new JSONObject().keys(); it.hasNext(); ) {
                    String key = it.next();
                    Object value = extras.opt(key);
                    if (value instanceof Integer) intent.putExtra(key, (Integer) value);
                    else if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
                    else intent.putExtra(key, String.valueOf(value));
                }
                device.broadcast(intent);
                break;
            case "requestPermissions":
                activity.requestPermissions(new PermissionActivity.PermissionCallback() {
                    @Override
                    public void onResult(boolean success) {
                        out.println("   <- " + label + " granted " + success);
                    }
                }, 0, permissions(p));
                break;
            case "requestPermissionsWithCallback":
                activity.requestPermissionsWithCallback(new ActivityCallback<Boolean, Boolean>() {
                    @Override
                    public void onResult(Boolean granted, Boolean forever) {
                        out.println("   <- " + label + " granted " + granted + ", denied forever " + forever);
                    }
                }, permissions(p));
                break;
            case "album":
                if (album == null) {
                    out.println("   no album asked");
                } else {
                    album.onResult(p.optString("text"));
                }
                break;
            case "load":
                for (Object m : PluginBridge.getInstance().getModules()) {
                    if (m instanceof PluginLifecycle) ((PluginLifecycle) m).onUrl(p.optString("url"));
                }
                break;
            case "features":
                JSONArray on = p.optJSONArray("on");
                int[] features = new int[on == null ? 0 : on.length()];
                for (int i = 0; i < features.length; i++) features[i] = on.optInt(i);
                PluginBridge.getInstance().setFeatures(features);
                break;
            case "fullscreen":
                TextView view = new TextView(activity);
                view.setText(p.optString("text"));
                new FullscreenDialogFragment().showFullscreen(activity.getSupportFragmentManager(), view,
                        new ResultCallback<android.support.v4.app.DialogFragment>() {
                            @Override
                            public void onResult(android.support.v4.app.DialogFragment fragment) {
                                out.println("   <- " + label + " fullscreen dismissed");
                            }
                        });
                break;
            default:
                out.println("   no action host." + action);
        }
    }
}
