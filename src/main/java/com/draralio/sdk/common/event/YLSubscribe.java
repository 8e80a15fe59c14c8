package com.draralio.sdk.common.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public one-argument method of a registered object as a subscriber of events of its
 * argument's type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface YLSubscribe {
    /**
     * POSTING is called on the posting thread before post returns.
     */
    ThreadMode threadMode() default ThreadMode.POSTING;
}
