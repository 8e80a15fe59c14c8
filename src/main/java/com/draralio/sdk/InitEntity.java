/*
 * Holds a DomainEntity payload on top of the fields inherited from BaseEntity, with a plain getter
 * and setter.
 */
package com.draralio.sdk;

import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.DomainEntity;

public class InitEntity extends BaseEntity {

    private DomainEntity data;

    public DomainEntity getData() {
        return data;
    }

    public void setData(DomainEntity data) {
        this.data = data;
    }
}
