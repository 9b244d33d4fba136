/*
 * Keeps process-wide state for the app: database adapters and controllers, scheduled service
 * alarms, a Baidu location client, the Umeng share service and cached week lists set by callers.
 * The adapter and controller getters build objects on first use, and each controller wraps the
 * adapter from the matching getter. onCreate opens two adapters, schedules or cancels the alarms
 * from a preference, then starts location requests. The listener stops those requests after the
 * first fix. onTerminate closes all three adapters and stops the location client.
 */
package com.lorretix.apps.parenting.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import com.lorretix.apps.comm.config.CommConstants;
import com.lorretix.apps.parenting.ctr.LorretixDbController;
import com.lorretix.apps.parenting.ctr.CalendarDbController;
import com.lorretix.apps.parenting.ctr.LocationDbController;
import com.lorretix.apps.parenting.db.CalendarDbAdapter;
import com.lorretix.apps.parenting.db.DbAdapter;
import com.lorretix.apps.parenting.db.LocationDbAdapter;
import com.lorretix.apps.parenting.model.Knowledge;
import com.lorretix.apps.parenting.net.LorretixHttp;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.github.droidfu.DroidFuApplication;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LorretixApplication extends DroidFuApplication {

    /**
     * Adapters and controllers are static, so every instance of this class hands out the same
     * objects.
     */
    private static DbAdapter dbAdapter;
    
    private static CalendarDbAdapter calendarDbAdapter;
    
    private static LocationDbAdapter locationDbAdapter;

    private static LorretixDbController dbController;

    private static CalendarDbController calendarDbController;

    private static LocationDbController locationDbController;
	
	private BMapManager mBMapMan=null;
    
    /**
     * Public and created empty in onCreate, so it is null before that.
     */
    public HashMap<Integer, Integer> mIsFavMap;
    
    /**
     * Set in onCreate. The cancel and reset methods call it without a null check, so they need
     * onCreate to have run first.
     */
    public AlarmManager alarmManager;

    /**
     * MessageService alarm intent (request code 1), assigned only in resetMessageNotify. While it
     * is null, cancleMessageNotify does nothing.
     */
    public PendingIntent sender;

    /**
     * LocalService alarm intent (request code 2), assigned only in resetLocalNotify. While it is
     * null, cancleLocalNotify does nothing.
     */
    public PendingIntent localSender;

    /**
     * Started in onCreate, then stopped and nulled after the first non-null fix or in onTerminate.
     */
    private LocationClient mLocationClient;
    

	/**
	 * These cached lists stay null until their setters are called.
	 */
	private ArrayList<String> mBoxLocationProvinceList;
	private List<Pair<String, ArrayList<Knowledge>>> weekListInformation;
	private List<Pair<String, ArrayList<Knowledge>>> weekListRemaind;
	private List<Pair<String, ArrayList<Knowledge>>> weekListKitchen;
	


	/**
	 * Created in onCreate and again lazily by its getter if still null.
	 */
	private UMSocialService umSocialService;
	public ArrayList<String> getBoxLocationProvinceList() {
		return mBoxLocationProvinceList;
	}
	public List<Pair<String, ArrayList<Knowledge>>> getWeekListInformation() {
		return weekListInformation;
	}
	public void setBoxProvinceList(ArrayList<String> list){
		this.mBoxLocationProvinceList = list;
	}
	
	public void setWeekListInformation(List<Pair<String, ArrayList<Knowledge>>> list){
		this.weekListInformation = list;
	}
	public List<Pair<String, ArrayList<Knowledge>>> getWeekListRemaind() {
		return weekListRemaind;
	}
	public void setWeekListRemaind(List<Pair<String, ArrayList<Knowledge>>> weekListRemaind) {
		this.weekListRemaind = weekListRemaind;
	}
	public List<Pair<String, ArrayList<Knowledge>>> getWeekListKitchen() {
		return weekListKitchen;
	}
	public void setWeekListKitchen(List<Pair<String, ArrayList<Knowledge>>> weekListKitchen) {
		this.weekListKitchen = weekListKitchen;
	}
	/**
	 * onCreate assigns this adapter eagerly, so the lazy branch matters only for calls made before
	 * onCreate.
	 */
	public DbAdapter getDbAdapter() {
        if (dbAdapter == null) {
            dbAdapter = new DbAdapter(this);
        }
        return dbAdapter;
    }
	
	/**
	 * Builds the same Umeng configuration as onCreate, limited to the Tencent and Sina platforms.
	 */
	public UMSocialService getUmSocialService(){
		if(umSocialService == null){
			umSocialService = UMServiceFactory.getUMSocialService("Android", RequestType.SOCIAL);
			SocializeConfig config = new SocializeConfig();
			config.setPlatforms(SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA);
			umSocialService.setGlobalConfig(config);
		}
		return umSocialService;
	}

    public CalendarDbAdapter getCalendarDbAdapter() {
        if (calendarDbAdapter == null) {
            calendarDbAdapter = new CalendarDbAdapter(this);
        }
        return calendarDbAdapter;
    }
    
    public LocationDbAdapter getLocationDbAdapter() {
        if (locationDbAdapter == null) {
            locationDbAdapter = new LocationDbAdapter(this);
        }
        return locationDbAdapter;
    }

    /**
     * Gets the adapter through its getter, so the adapter is created first if needed.
     */
    public LorretixDbController getDbController() {
        if (dbController == null) {
            dbController = new LorretixDbController(getDbAdapter());
        }
        return dbController;
    }

    public CalendarDbController getCalendarDbController() {
        if (calendarDbController == null) {
            calendarDbController = new CalendarDbController(getCalendarDbAdapter());
        }
        return calendarDbController;
    }
    
    public LocationDbController getLocationDbController() {
        if (locationDbController == null) {
            locationDbController = new LocationDbController(getLocationDbAdapter());
        }
        return locationDbController;
    }

    @Override
	public void onCreate() {
        // Replaces any existing static adapters. The location adapter is left to be created
        // lazily.
        dbAdapter = new DbAdapter(this);
        calendarDbAdapter = new CalendarDbAdapter(this);
        mIsFavMap = new HashMap<Integer, Integer>();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Defaults to true when the user has never set "notify_auto".
        boolean notifyAuto = SharedPreferencesUtil.getBooleanValue(this,
                "notify_auto", true);

        // Both alarm schedules are turned on or off together.
        if (notifyAuto) {
            resetMessageNotify();
            resetLocalNotify();
        } else {
            cancleLocalNotify();
            cancleMessageNotify();
        }
        
        
        // ActivityService alarm with request code 3. Cancelling first clears any schedule already
        // set for the same intent.
        Intent intent = new Intent(this, ActivityService.class);
        PendingIntent sender = PendingIntent.getService(this, 3, intent, 0);
        alarmManager.cancel(sender);
        // The first run comes 10 minutes later (600000 ms), then it repeats every hour (3600000
        // ms), waking the device if needed.
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 10 * 60 * 1000;

        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                firstTime, 60 * 60 * 1000, sender);
        
        // 初始化 Http 执行环境
        LorretixHttp.setContext(this);
        
        // Any exception from the location SDK is only printed, so startup continues without
        // location.
        try {
            mLocationClient = new LocationClient(this);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true); // 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setPriority(2); // 网络优先
            option.setProdName("parenting");
            // Asks for a fix every 5000 ms, until the listener stops the client after the first
            // valid location.
            option.setScanSpan(5000);
            option.disableCache(true);
            option.setPoiNumber(5);
            option.setPoiDistance(1000);
            option.setPoiExtraInfo(true);
            mLocationClient.setLocOption(option);
            mLocationClient.registerLocationListener(new MLocationListenner());
            mLocationClient.start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        

        //UMeng的初始化
		umSocialService = UMServiceFactory.getUMSocialService("Android", RequestType.SOCIAL);
		// Repeats getUmSocialService's setup, so the field is non-null after onCreate.
		SocializeConfig config = new SocializeConfig();
		config.setPlatforms(SHARE_MEDIA.TENCENT,SHARE_MEDIA.SINA);
		umSocialService.setGlobalConfig(config);
        
        
        
    }
    
    /**
     * Created and initialised with the map key on the first call, with no listener, then reused.
     */
    public BMapManager getBMapManager(){
    	if(mBMapMan==null){
    		 mBMapMan = new BMapManager(this);
    	     mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
    	}
    	return mBMapMan;
    }
    
    
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closing goes through the getters, so an adapter never created, usually the location one,
        // is created just to be closed.
        getDbAdapter().close();
        getCalendarDbAdapter().close();
        getLocationDbAdapter().close();

        // The listener may already have stopped and nulled the client, so both conditions are
        // checked first.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    public void onLowMemory() {
        System.gc();
    }

    public void cancleMessageNotify() {
        if (sender != null) {
            alarmManager.cancel(sender);
        }
    }

    /**
     * The first alarm fires one minute later. The interval is "notify_alert" in minutes, for
     * example 30 gives 30*60*1000 = 1800000 ms. The long literals keep large minute values from
     * overflowing int arithmetic.
     */
    public void resetMessageNotify() {
        Intent intent = new Intent(this, MessageService.class);
        sender = PendingIntent.getService(this, 1, intent, 0);
        alarmManager.cancel(sender);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 1 * 60 * 1000;
        int alerm = SharedPreferencesUtil.getIntValue(this, "notify_alert");
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                firstTime, alerm * 60L * 1000L, sender);
    }

    public void cancleLocalNotify() {
        if (localSender != null) {
            alarmManager.cancel(localSender);
        }
    }

    /**
     * First run one hour after the call, then hourly.
     */
    public void resetLocalNotify() {
        Intent intent = new Intent(this, LocalService.class);
        localSender = PendingIntent.getService(this, 2, intent, 0);
        alarmManager.cancel(localSender);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 60 * 60 * 1000;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                firstTime, 60 * 60 * 1000, localSender);
    }

    /**
     * Only non-null locations are handled. Until one arrives the client keeps requesting every
     * 5000 ms.
     */
    public class MLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                Log.d(CommConstants.COMM_TAG, "Request location success.");
                // Stores the city under "location_for_hospital" and passes latitude and longitude
                // to LorretixHttp for later requests.
                SharedPreferencesUtil.setValue(getApplicationContext(),
                        "location_for_hospital",
                        location.getCity());
                Log.d(CommConstants.COMM_TAG,
                        "The location info latitude " + location.getLatitude()
                                + " longitude " + location.getLongitude() + ".");

                LorretixHttp.setLocation(location.getLatitude(),
                        location.getLongitude());

                // Stops the client after the first handled fix, so only one location is recorded
                // per start.
                if (mLocationClient != null && mLocationClient.isStarted()) {
                    mLocationClient.stop();
                    mLocationClient = null;
                }
            }
        }

        /**
         * POI results are ignored.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }


}
