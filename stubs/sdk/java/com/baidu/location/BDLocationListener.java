/*
 * Stand-in for Baidu's location SDK (com.baidu.location.BDLocationListener), which is not served by
 * Maven Central: receives the fixes LocationClient finds.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
