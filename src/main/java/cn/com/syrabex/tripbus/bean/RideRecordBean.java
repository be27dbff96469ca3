/*
 * List row for an adapter that takes MultiItemEntity items. Header rows hold time and income text,
 * data rows hold a RideRecordResponse, and getItemType reports which kind the row is.
 */
package cn.com.syrabex.tripbus.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class RideRecordBean implements MultiItemEntity {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_DATA = 2;
    RideRecordResponse rideRecord;
    private int itemType;
    public String billHeaderTime;
    public String income;


    public RideRecordBean() {
    }


    public  RideRecordBean(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Chains to the one-argument constructor, so rideRecord stays null for header rows.
     */
    public  RideRecordBean(int itemType, String billHeaderTime, String income) {
        this(itemType);
        this.billHeaderTime = billHeaderTime;
        this.income = income;
    }

    /**
     * itemType stays 0 here, which is neither TYPE_HEADER nor TYPE_DATA, until setItemType is
     * called.
     */
    public RideRecordBean(RideRecordResponse rideRecord) {
        this.rideRecord = rideRecord;
    }

    public RideRecordResponse getRideRecord() {
        return rideRecord;

    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setRideRecord(RideRecordResponse rideRecord) {
        this.rideRecord = rideRecord;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
