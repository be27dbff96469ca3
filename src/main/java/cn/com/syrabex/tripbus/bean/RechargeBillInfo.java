/*
 * List row for an adapter that takes MultiItemEntity items: either a header row with time and
 * income text, or a data row wrapping a RechargeResponse.
 */
package cn.com.syrabex.tripbus.bean;

import cn.com.syrabex.tripbus.model.RechargeResponse;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class RechargeBillInfo implements MultiItemEntity {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_DATA = 2;
    public RechargeResponse rechargeResponse;
    private int itemType;
    public String billHeaderTime;
    public String income;

    /**
     * Fills only the response, so billHeaderTime and income stay null; the header constructor in
     * turn leaves rechargeResponse null.
     */
    public RechargeBillInfo(int itemType, RechargeResponse rechargeResponse) {
        this.itemType = itemType;
        this.rechargeResponse = rechargeResponse;
    }

    public RechargeBillInfo(int itemType, String billHeaderTime, String income) {
        this.itemType = itemType;
        this.billHeaderTime = billHeaderTime;
        this.income = income;
    }


    @Override
    public int getItemType() {
        return itemType;
    }
}
