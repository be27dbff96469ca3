// Stand-in for the AMap location SDK (not served here): location settings; the stand-in client answers once per startLocation whatever they are.
package com.amap.api.location;

public class AMapLocationClientOption {
    public AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    public boolean isOnceLocation;
    public boolean isNeedAddress = true;

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }
}
