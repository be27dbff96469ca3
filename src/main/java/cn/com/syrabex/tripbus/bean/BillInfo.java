/*
 * Holds one row of a bill list for an adapter that takes MultiItemEntity items. A header row
 * carries a time label and an income text, and a data row carries a ConsumptionResponse;
 * getItemType reports which kind the row is.
 */
package cn.com.syrabex.tripbus.bean;

import cn.com.syrabex.tripbus.model.ConsumptionResponse;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class BillInfo implements MultiItemEntity {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_DATA = 2;
    ConsumptionResponse faceConsumption;
    private int itemType;
    public String billHeaderTime;
    public String income;


    public BillInfo() {
    }


    public  BillInfo(int itemType) {
        this.itemType = itemType;
    }

    public  BillInfo(int itemType, String billHeaderTime, String income) {
        this(itemType);
        this.billHeaderTime = billHeaderTime;
        this.income = income;
    }

    /**
     * This constructor leaves itemType at its default 0, which matches neither TYPE_HEADER nor
     * TYPE_DATA. Call setItemType(TYPE_DATA) if the row must report a type.
     */
    public  BillInfo(ConsumptionResponse faceConsumption) {
        this.faceConsumption = faceConsumption;
    }

    public ConsumptionResponse getFaceConsumption() {
        return faceConsumption;

    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setFaceConsumption(ConsumptionResponse faceConsumption) {
        this.faceConsumption = faceConsumption;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
