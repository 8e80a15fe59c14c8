/*
 * Read-only access to a touch gesture's down and up coordinates and times, plus the ad view's
 * current size.
 */
package com.draralio.sdk.ui.ad.ylad.view;

public interface AdContainerView {

    float getDScreenX();

    float getDScreenY();

    float getDViewX();

    float getDViewY();

    float getUScreenX();

    float getUScreenY();

    float getUViewX();

    float getUViewY();

    long getDownTime();

    long getUpTime();

    int getAdHeight();

    int getAdWith();

}
