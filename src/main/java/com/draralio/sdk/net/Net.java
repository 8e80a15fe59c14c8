package com.draralio.sdk.net;

import com.draralio.sdk.InitEntity;
import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.DomainEntity;
import com.draralio.sdk.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the SDK's domains from the init address (the string setting yl_init_url) and keeps them
 * for Urls.
 */
public class Net extends Request {

    private static final String TAG = "YLSDK.Net";

    /**
     * volatile for the double-checked locking in getInstance, so no thread sees a half-built
     * instance.
     */
    private static volatile Net sInstance;

    /**
     * volatile so any thread going through Urls sees the domains once they are set.
     */
    private volatile DomainEntity mDomain;
    // run on the main thread once the domains are there
    private final List<Runnable> mDomainListeners = new ArrayList<>();

    public static Net getInstance() {
        if (sInstance == null) {
            synchronized (Net.class) {
                if (sInstance == null) {
                    sInstance = new Net();
                }
            }
        }
        return sInstance;
    }

    private Net() {
    }

    public void init() {
        // Without an answer no domain is stored, Urls returns null, and later requests are only
        // logged.
        request(BaseApp.get().getString(R.string.yl_init_url), null, new NSubscriber<InitEntity>() {
            @Override
            public void onNext(InitEntity initEntity) {
                // A reply with code 0 but no data is logged, and the queued listeners stay queued.
                if (initEntity.getData() == null) {
                    FSLogcat.e(TAG, "init answered no domains");
                    return;
                }
                // Set before the listeners run, so their calls through Urls already see the
                // domains.
                mDomain = initEntity.getData();
                FSLogcat.d(TAG, "domains fetched");
                // Copied and cleared before the loop, so a listener can call addOnDomainListener
                // without touching the list being walked.
                List<Runnable> listeners = new ArrayList<>(mDomainListeners);
                mDomainListeners.clear();
                for (Runnable listener : listeners) {
                    listener.run();
                }
            }

            @Override
            public void onError(Throwable e) {
                FSLogcat.e(TAG, "init failed: " + e.getMessage());
            }
        });
    }

    /**
     * Runs listener (on the main thread, as it is called) once the domains are there: at once when
     * they already are.
     */
    public void addOnDomainListener(Runnable listener) {
        if (mDomain != null) {
            listener.run();
        } else {
            // The list has no lock; adding and draining both belong on the main thread.
            mDomainListeners.add(listener);
        }
    }

    public DomainEntity getDomain() {
        return mDomain;
    }
}
