/*
 * Stand-in for Baidu's location SDK (com.baidu.location.LocationClientOption), which is not served
 * by Maven Central: the settings the app gives LocationClient. Only openGps has an effect here
 * (whether the GPS provider's fix is taken); the others concern Baidu's own service.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
    }

    public void setPriority(int priority) {
    }

    public void setProdName(String prodName) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void disableCache(boolean disable) {
    }

    public void setPoiNumber(int number) {
    }

    public void setPoiDistance(float distance) {
    }

    public void setPoiExtraInfo(boolean extraInfo) {
    }
}
