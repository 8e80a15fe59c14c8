/*
 * Renders a directly served ad into a view of type V for an engine. The engine calls setEngine and
 * then renderAd. renderAd stores the entity, lets the subclass fill the view in onRender, fires
 * onShow, and wires a click handler on the given root view.
 */
package com.draralio.sdk.ui.ad.ylad.engine;

import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;

public abstract class RenderAdAdapter<V extends View> {
    protected V rootView;
    protected YLAdListener listener;
    protected YLAdEngine<V> engine;
    protected AdEntity entity;

    public RenderAdAdapter(V rootView, final YLAdListener listener) {
        this.rootView = rootView;
        this.listener = listener;
    }

    /**
     * onShow fires only after onRender has filled the view. A click jumps first and then reports
     * onClick, both using the entity captured here.
     */
    final void renderAd(V rootView, final AdEntity entity) {
        this.entity = entity;
        onRender(rootView, entity);
        if (listener != null) {
            listener.onShow(entity.getAdAlli(), true, entity);
        }
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Adjump.adJump(v.getContext(), v, entity);
                if (listener != null) {
                    listener.onClick(entity.getAdAlli(), true, entity);
                }
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public abstract void onRender(V rootView, AdEntity entity);

    final void setEngine(YLAdEngine<V> engine) {
        this.engine = engine;
    }

    /**
     * Children are removed only when the stored root is a ViewGroup. The reference is then
     * dropped, so a second call does nothing.
     */
    public void onDestroy() {
        if (rootView != null) {
            if (rootView instanceof ViewGroup) {
                ((ViewGroup) rootView).removeAllViews();
            }
            rootView = null;
        }
    }
}
