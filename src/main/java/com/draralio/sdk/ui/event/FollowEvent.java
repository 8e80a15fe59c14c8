/*
 * Carries a Provider in a plain field with a getter and setter, and has no logic of its own.
 */
package com.draralio.sdk.ui.event;

import com.draralio.sdk.entity.Provider;

public class FollowEvent {
    Provider provider;

    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }
}
