package cn.com.syrabex.tripbus.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class RideRecordBean implements MultiItemEntity {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_DATA = 2;
    RideRecordResponse faceConsumption;
    private int itemType;
    public String billHeaderTime;
    public String income;


    public RideRecordBean() {
    }


    public  RideRecordBean(int itemType) {
        this.itemType = itemType;
    }

    public  RideRecordBean(int itemType, String billHeaderTime, String income) {
        this(itemType);
        this.billHeaderTime = billHeaderTime;
        this.income = income;
    }

    public RideRecordBean(RideRecordResponse faceConsumption) {
        this.faceConsumption = faceConsumption;
    }

    public RideRecordResponse getFaceConsumption() {
        return faceConsumption;

    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setFaceConsumption(RideRecordResponse faceConsumption) {
        this.faceConsumption = faceConsumption;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
