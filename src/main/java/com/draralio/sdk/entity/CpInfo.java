/*
 * Response entity whose data field holds one Provider.
 */
package com.draralio.sdk.entity;

public class CpInfo extends BaseEntity {

    private Provider data;

    public Provider getData() {
        return data;
    }

    public void setData(Provider data) {
        this.data = data;
    }
}
