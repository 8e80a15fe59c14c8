/*
 * Builds ad engines by ad kind through one lazily created shared factory. createEngine picks a
 * concrete engine from an AdName value and returns it as the common YLAdEngine type. The typed
 * create methods return each engine behind IYLAdEngine with its view type fixed. Every call makes
 * a new engine, and the factory keeps no state besides its own instance.
 */
package com.draralio.sdk.ui.ad.ylad;

import android.view.View;

import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.ylad.engine.CoolAdEngine;
import com.draralio.sdk.ui.ad.ylad.engine.IYLAdEngine;
import com.draralio.sdk.ui.ad.ylad.engine.MagicEngine;
import com.draralio.sdk.ui.ad.ylad.engine.PostPlayerEngine;
import com.draralio.sdk.ui.ad.ylad.engine.PrePlayerEngine;
import com.draralio.sdk.ui.ad.ylad.engine.SplashAdEngine;
import com.draralio.sdk.ui.ad.ylad.engine.YLAdEngine;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;
import com.draralio.sdk.ui.ad.ylad.view.AdImageView;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;

/**
 * 工厂类
 */

public class AdEngineFactory  {

    private volatile static AdEngineFactory instance;

    private AdEngineFactory() {
    }

    /**
     * Double-checked lazy creation. The unlocked null test skips locking once the instance exists.
     * The second test inside the lock stops two threads that both saw null from each creating one,
     * and the volatile field publishes the finished object to other threads.
     */
    public static AdEngineFactory getInstance() {
        if (instance == null) {
            synchronized (YLAdEngine.class) {
                if (instance == null) {
                    instance = new AdEngineFactory();
                }
            }
        }
        return instance;
    }

    /**
     * A null name throws NullPointerException from the enum switch.
     */
    public YLAdEngine createEngine(AdConstants.AdName name) {
        YLAdEngine adEngine;
        switch (name) {
            case SPLASH:
                adEngine = new SplashAdEngine();
                break;
            case COLL:
                adEngine = new CoolAdEngine();
                break;
            case PRE_PLAYER:
                adEngine = new PrePlayerEngine();
                break;
            case POST_PLAYER:
                adEngine = new PostPlayerEngine();
                break;
            // Any other name, such as MAGIC_CARD, gets an empty anonymous engine labelled SPLASH;
            // magic engines are built by createMagicEngine, which takes the goods id.
            default:
                adEngine = new YLAdEngine<View>(AdConstants.AdName.SPLASH) {
                };
                break;
        }

        return adEngine;
    }

    public IYLAdEngine<AdFrameLayout> createSplashEngine() {
        return new SplashAdEngine();
    }

    public IYLAdEngine<AdImageView> createCoolEngine() {
        return new CoolAdEngine();
    }

    public IYLAdEngine<AdRelativeLayout> createPrePlayerEngine() {
        return new PrePlayerEngine();
    }

    public IYLAdEngine<AdRelativeLayout> createPostPlayerEngine() {
        return new PostPlayerEngine();
    }

    public IYLAdEngine<AdFrameLayout> createMagicEngine(String goodsId) {
        return new MagicEngine(goodsId);
    }
}
