/*
 * Loads the ad entities configured for a named slot and drives a request for one of them into a
 * weakly held view. request picks the entity at a position and tries the direct request first.
 * Every result comes back through innerListener, which forwards each event to the caller's
 * listener, draws or attaches the ad, and sends show and click reports. An error with code
 * ALLI_DIRECT falls back to a third-party engine. Once onDestroy has run, the engine refuses
 * requests until reset reloads the entities.
 */
package com.draralio.sdk.ui.ad.ylad.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.draralio.sdk.common.executor.Dispatcher;
import com.draralio.sdk.common.executor.YLCoroutineScope;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.AdSource;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;
import com.draralio.sdk.ui.ad.ylad.YLAdRequest;
import com.draralio.sdk.ui.ad.ylad.third.GDTEngine;
import com.draralio.sdk.ui.ad.ylad.third.KSEngine;
import com.draralio.sdk.ui.ad.ylad.third.TouTiaoEngine;
import com.draralio.sdk.ui.ad.ylad.view.AdContainerView;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class YLAdEngine<V extends View> implements IYLAdEngine<V> {
    /**
     * Weak, so the engine does not keep the host view alive; each use checks both the reference
     * and its target.
     */
    protected WeakReference<V> view;
    protected YLAdListener listener;
    /**
     * Created once per instance; reset keeps it because initInnerListener returns early when it is
     * already set.
     */
    YLAdListener innerListener;
    RenderAdAdapter<V> render;
    private YLAdRequest adRequest;
    /**
     * Loaded from AdConfig by the slot name's value. It may be null or empty, which hasAd treats
     * as no ad.
     */
    protected List<AdEntity> adEntities;
    /**
     * The third-party engines are created on first use and then reused for this instance.
     */
    private GDTEngine gdtEngine;
    private TouTiaoEngine touTiaoEngine;
    private KSEngine ksEngine;
    private volatile int state = 0;
    /**
     * Set by onDestroy and cleared only by init, so request refuses to run between a destroy and a
     * reset.
     */
    private boolean isDestroy = false;
    protected AdConstants.AdName adName;

    public YLAdEngine(AdConstants.AdName adName) {
        init(adName);
    }

    private void init(AdConstants.AdName adName) {
        view = null;
        adEntities = AdConfig.getInstance().requestAd(adName.value);
        this.adName = adName;
        initInnerListener();
        isDestroy = false;
    }

    private void initInnerListener() {
        if (innerListener != null) {
            return;
        }
        innerListener = new YLAdListener() {
            @Override
            public void onSuccess(int adAlli, boolean isDraraLio, View view, AdEntity entity) {
                if (listener != null) {
                    listener.onSuccess(adAlli, isDraraLio, view, entity);
                }
                // Third-party results arrive with a ready view to attach. Direct results carry
                // only the entity, which this engine draws itself.
                if (!isDraraLio) {
                    addViewToUI(view);
                } else {
                    // render ad;
                    renderAd(entity);
                }
            }

            @Override
            public void onError(int code, AdEntity entity, String msg) {
                // Only a fallback result of 0 reports an error and destroys the engine. A result
                // of 1 leaves the third-party engine to report through this listener. A result of
                // -1 (no view) changes nothing and tells the caller nothing.
                if (code == AdConstants.ALLI_DIRECT) {
                    if(requestThirdAD(entity) == 0){
                        if (listener != null) {
                            listener.onError(code, entity, "\u6ca1\u6709\u96c6\u6210\u5bf9\u5e94\u7684sdk\uff0c\u7b2c\u4e09\u65b9\u5e7f\u544a\u8bf7\u6c42\u5931\u8d25");
                        }
                        onDestroy();
                    }
                } else {
                    if (listener != null) {
                        listener.onError(code, entity, msg);
                    }
                    onDestroy();
                }
            }

            @Override
            public void onShow(final int adAlli, boolean isDraraLio, final AdEntity entity) {
                if (listener != null) {
                    listener.onShow(adAlli, isDraraLio, entity);
                }

                // The caller's onShow has already fired before this runs. Sizing and the two show
                // reports happen on the main thread, and only while the view is still alive and is
                // an AdContainerView.
                YLCoroutineScope.instance.execute(Dispatcher.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        if (view == null || view.get() == null) {
                            return;
                        }
                        if (view.get() instanceof AdContainerView) {
                            setSize(entity, (AdContainerView) view.get());
                            AdReportBody body = new AdReportBody();
                            body.setAd_id(entity.getAdSlotId());
                            body.setAd_source(String.valueOf(adAlli));
                            body.setAd_type(entity.getAdPos());
                            body.setPos(entity.getPosition());
                            body.setBuffer(1);
                            body.setReq_id(entity.getReqId());
                            YLReport.instance().report(YLReport.EVENT.AD_SHOW,
                                    body);

                            AdReport.getInstance().reportAdShow(entity);
                        }
                    }
                });
            }

            @Override
            public void onClick(int adAlli, boolean isDraraLio, AdEntity entity) {
                // Touch coordinates are copied before reporting so the click reports carry them;
                // without an AdContainerView the entity keeps its earlier values.
                if (view != null && view.get() != null && view.get() instanceof AdContainerView) {
                    setXY(entity, (AdContainerView) view.get());
                }
                if (listener != null) {
                    listener.onClick(adAlli, isDraraLio, entity);
                }
                AdReportBody body = new AdReportBody();
                body.setAd_id(entity.getAdSlotId());
                body.setAd_source(String.valueOf(adAlli));
                body.setAd_type(entity.getAdPos());
                body.setPos(entity.getPosition());
                body.setBuffer(1);
                body.setReq_id(entity.getReqId());
                YLReport.instance().report(YLReport.EVENT.AD_CLICK,
                        body);
                AdReport.getInstance().reportAdClick(entity, false);
            }

            @Override
            public void onSkip(int adAlli, boolean isDraraLio, AdEntity entity) {
                if (listener != null) {
                    listener.onSkip(adAlli, isDraraLio, entity);
                }
                // Skip and close are reported only when the entity carries extra report data, and
                // the timestamp is refreshed first.
                if (entity.getExtraData() != null && entity.getExtraData().getReport() != null) {
                    entity.getAdReportParams().timeStamp = System.currentTimeMillis();
                    AdReport.getInstance().reportSkip(entity, false);
                }
            }

            @Override
            public void onTimeOver(int adAlli, boolean isDraraLio, AdEntity entity) {
                if (listener != null) {
                    listener.onTimeOver(adAlli, isDraraLio, entity);
                }
            }

            @Override
            public void onClose(int adAlli, boolean isDraraLio, AdEntity entity) {
                if (listener != null) {
                    listener.onClose(adAlli, isDraraLio, entity);
                }
                if (entity.getExtraData() != null && entity.getExtraData().getReport() != null) {
                    entity.getAdReportParams().timeStamp = System.currentTimeMillis();
                    if (view != null && view.get() != null && view.get() instanceof AdContainerView) {
                        setXY(entity, (AdContainerView) view.get());
                    }
                    AdReport.getInstance().reportClose(entity, false);
                }
            }

            @Override
            public void onAdEmpty(int adAlli, boolean isDraraLio, AdEntity entity) {
                if (listener != null) {
                    listener.onAdEmpty(adAlli, isDraraLio, entity);
                }
            }
        };
    }

    /**
     * Copies the press and release positions, in both screen and view coordinates, and their times
     * from the container into the entity's report parameters.
     */
    private void setXY(AdEntity entity, AdContainerView view) {
        entity.getAdReportParams().dScreenX = view.getDScreenX();
        entity.getAdReportParams().dScreenY = view.getDScreenY();
        entity.getAdReportParams().dViewX = view.getDViewX();
        entity.getAdReportParams().dViewY = view.getDViewY();
        entity.getAdReportParams().uScreenX = view.getUScreenX();
        entity.getAdReportParams().uScreenY = view.getUScreenY();
        entity.getAdReportParams().uViewX = view.getUViewX();
        entity.getAdReportParams().uViewY = view.getUViewY();
        entity.getAdReportParams().downTime = view.getDownTime();
        entity.getAdReportParams().upTime = view.getUpTime();
        entity.getAdReportParams().timeStamp = System.currentTimeMillis();
    }

    private void setSize(AdEntity entity, AdContainerView view) {
        // The shown size and the requested size get the same container value.
        entity.getAdReportParams().with = entity.getAdReportParams().reqWith = view.getAdWith();
        entity.getAdReportParams().height = entity.getAdReportParams().reqHeight = view.getAdHeight();
        entity.getAdReportParams().timeStamp = System.currentTimeMillis();
    }

    @Override
    public final void request(V v, int position) {
        // After onDestroy this returns at once; call reset or create a new engine.
        if (isDestroy) {
            FSLogcat.e("ADENGINE", "this engine is destroy,please create a new one or reset it");
            return;
        }
        view = new WeakReference<>(v);
        position = getRealPosition(position);
        // For example, with two entities, position 2 or -1 reports onAdEmpty with an empty
        // placeholder entity and destroys the engine. An entity with an empty slot id does the
        // same.
        if (!hasAd(position)) {
            innerListener.onAdEmpty(AdConstants.ALLI_DIRECT, true, new AdEntity());
            onDestroy();
            return;
        }
        AdEntity entity = adEntities.get(position);
        // hasAd has already required a non-empty slot id, so with this base requestDirect the
        // third-party call here is reached only through a subclass returning false. Otherwise
        // fallback happens in innerListener.onError.
        if (!requestDirect(entity)) {
            requestThirdAD(entity);
        }
    }

    @Override
    public final void request(V v) {
        request(v, 0);
    }

    @Override
    public boolean hasAd() {
        return hasAd(0);
    }

    /**
     * True only for an in-range index whose entity has a non-empty slot id.
     */
    public boolean hasAd(int position) {
        if (adEntities != null && !adEntities.isEmpty() && position >= 0 && position < adEntities.size()) {
            return !TextUtils.isEmpty(adEntities.get(position).getAdSlotId());
        }
        return false;
    }

    /**
     * Returns false without requesting when there is no slot id; otherwise the result arrives
     * later through innerListener.
     */
    protected boolean requestDirect(AdEntity entity) {
        if (TextUtils.isEmpty(entity.getAdSlotId())) {
            return false;
        }
        getAdRequest().requestAd(entity, innerListener);
        return true;
    }

    // Returns 1 if a third-party request was started, 0 if none could be made, -1 if there is no view.
    protected int requestThirdAD(final AdEntity entity) {
        if (view == null || view.get() == null) {
            return -1;
        }
        AdSource adSource = entity.getAdSource();
        // A missing source or an empty psid leaves nothing to request.
        if (adSource == null || TextUtils.isEmpty(adSource.getPsid())) {
            return 0;
        }

        // An alli value matching no case, or an engine whose library is absent, falls through to
        // 0.
        switch (adSource.getAlli()) {
            case AdConstants.ALLI_GDT:
                GDTEngine gdtEngine = getGDTEngine(adSource.getAppid(),view.get().getContext());
                if (gdtEngine != null) {
                    gdtEngine.request(innerListener, entity, adName);
                    return 1;
                }
                break;

            case AdConstants.ALLI_TOUTIAO_STENCIL:
                TouTiaoEngine touTiaoEngine = getTouTiaoEngine(adSource.getAppid(),view.get().getContext());
                if (touTiaoEngine != null) {
                    touTiaoEngine.request(innerListener, entity, adName);
                    return 1;
                }
                break;

            case AdConstants.ALLI_KS:
                KSEngine ksEngine = getKSEngine(adSource.getAppid(),view.get().getContext());
                if (ksEngine != null) {
                    ksEngine.request(innerListener, entity, adName,view.get().getContext());
                    return 1;
                }
                break;
        }

        return 0;
    }

    /**
     * Checks by reflection that a class from the optional library is present and returns null if
     * not. The engine is built once with the first appId and context, and later calls return that
     * same engine whatever they pass.
     */
    private TouTiaoEngine getTouTiaoEngine(String appId,Context context) {
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTNativeExpressAd");
        } catch (ClassNotFoundException e) {
            Log.e("YLSdk:","has no toutiao sdk");
            return null;
        }
        if (touTiaoEngine == null) {
            touTiaoEngine = new TouTiaoEngine(appId,context);
        }
        return touTiaoEngine;
    }

    private GDTEngine getGDTEngine(String appId,Context context) {
        try {
            Class.forName("com.draralio.sdk.adlib.GDT.GDTRequest");
        } catch (ClassNotFoundException e) {
            Log.e("YLSdk:","has no adlib sdk");
            return null;
        }
        if (gdtEngine == null) {
            gdtEngine = new GDTEngine(appId,context);
        }
        return gdtEngine;
    }

    /**
     * Unlike the other two, this engine is built without appId or context; the context is passed
     * to each request instead.
     */
    private KSEngine getKSEngine(String appId,Context context) {
        try {
            Class.forName("com.draralio.sdk.ksadlib.KSRequest");
        } catch (ClassNotFoundException e) {
            Log.e("YLSdk:","has no ksadlib sdk");
            return null;
        }
        if (ksEngine == null) {
            ksEngine = new KSEngine();
        }
        return ksEngine;
    }

    /**
     * Created lazily and reused for every direct request of this instance.
     */
    YLAdRequest getAdRequest() {
        if (adRequest == null) {
            adRequest = new YLAdRequest();
        }
        return adRequest;
    }


    @Override
    public void setAdListener(YLAdListener listener) {
        this.listener = listener;
    }

    /**
     * createAdapter returns null in this class, so an engine that does not override it renders
     * nothing here. setEngine runs before each render so the adapter can reach its engine.
     */
    protected void renderAd(final AdEntity entity) {
        if (view == null) {
            return;
        }
        V v = view.get();
        if (render == null) {
            render = createAdapter();
        }
        if (render == null || v == null) {
            return;
        }
        render.setEngine(this);
        render.renderAd(v, entity);
    }


    @Override
    public void renderAd(final AdEntity entity, V rootView) {
        // The entity must already have succeeded. The given root view replaces the stored one, so
        // an entity can be drawn into a view other than the one it was requested for.
        if (entity == null || !entity.isSuccess()) {
            FSLogcat.e("YLSdk:","please request first");
            return;
        }
        view = new WeakReference<>(rootView);
        renderAd(entity);
    }

    @Override
    public void onDestroy() {
        // Destroying the adapter clears its views; the next render creates a new one through
        // createAdapter.
        if (render != null) {
            render.onDestroy();
            render = null;
        }
        view = null;
        isDestroy = true;
    }

    @Override
    public void onPause() {
        if (render != null) {
            render.onPause();
        }
    }

    @Override
    public void onResume() {
        if (render != null) {
            render.onResume();
        }
    }

    @Override
    public void reset() {
        // init reloads the entities from AdConfig and clears isDestroy. The caller's listener, the
        // request object and any cached third-party engines are kept.
        onDestroy();
        init(adName);
    }

    private int getRealPosition(int position) {
        // Returns the position unchanged.
        return position;
    }

    /**
     * Subclasses override this to attach a third-party ad view; here the view is dropped.
     */
    protected void addViewToUI(View inflate) {
    }

    /**
     * Subclasses override this to size their entities; here it does nothing.
     */
    public void setAdSize(int width, int height) {
    }

    /**
     * Subclasses supply the renderer used by renderAd for direct ads.
     */
    public RenderAdAdapter<V> createAdapter() {
        return null;
    }

}
