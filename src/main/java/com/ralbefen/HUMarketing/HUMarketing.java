/*
 * Sends install and launch reports to a set of attribution and ad-network channels, and forwards
 * purchase and custom events to AppsFlyer. Each report method first makes sure the keys in AppKeys
 * are loaded. It then calls its channel method only when that channel's required keys are
 * non-empty. Every channel except AppsFlyer is reached by reflection through this class's class
 * loader. A channel whose SDK is absent from the build therefore only logs a
 * ClassNotFoundException, and any other reflective failure prints a stack trace. The success log
 * line is written only after the SDK calls return without throwing.
 */
package com.ralbefen.HUMarketing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class HUMarketing {

    /**
     * 获得一些配置秘钥 (配置私钥均在plist文件中)
     * @param activity
     */
    public static boolean alreadyLoadAppKeys = false;
    /**
     * While alreadyLoadAppKeys is true, later calls return at once without reading the keys again.
     * The flag is public, so resetting it to false makes the next call load the keys again.
     */
    public static void loadAppKeys(Activity activity) {
        if (!alreadyLoadAppKeys) {
            AppKeys.loadAppKeysFromPlist(activity);
            alreadyLoadAppKeys = true;
        }
    }

    /**
     * AppsFlyer 统计入口
     * @param activity
     */
    public static void reportAppsFlyer(Activity activity) {
        loadAppKeys(activity);
        // A missing or empty dev key skips AppsFlyer entirely. The currency is fixed at "USD" for
        // this report.
        if (notNullOrEmpty(AppKeys.APPSFLYER_DEV_KEY)) {
            appsflyer(activity, AppKeys.APPSFLYER_DEV_KEY, "USD");
        }
    }
    /**
     * TapJoy 统计入口
     * @param activity
     */
    public static void reportTapJoy(Activity activity) {
        loadAppKeys(activity);
        // TapJoy needs both the ID and the key. If either one is null or empty, nothing is called
        // and nothing is logged.
        if (notNullOrEmpty(AppKeys.TAPJOY_ID) && notNullOrEmpty(AppKeys.TAPJOY_KEY)) {
            log("TapJoy ID: " + AppKeys.TAPJOY_ID);
            tapjoy(activity, AppKeys.TAPJOY_ID, AppKeys.TAPJOY_KEY);
            log("_end tapjoy sdk");
        }
    }

    /**
     * GOCPA 统计入口
     * @param activity
     */
    public static void reportGoCPA(Activity activity) {
        loadAppKeys(activity);
        if (notNullOrEmpty(AppKeys.GOCPA_APP_ID) && notNullOrEmpty(AppKeys.GOCPA_ADVERTISER_ID)) {
            gocpa(activity, AppKeys.GOCPA_APP_ID, AppKeys.GOCPA_ADVERTISER_ID, AppKeys.GOCPA_REFERRAL);
        }
    }

    /**
     * PartyTrack 统计入口
     * @param activity
     */
    public static void reportPartyTrack(Activity activity) {
        loadAppKeys(activity);
        // The PartyTrack ID is an int, so 0 is the "not configured" value here rather than an
        // empty string.
        if (AppKeys.PARTYTRACK_ID != 0 && notNullOrEmpty(AppKeys.PARTYTRACK_KEY)){
            partytrack(activity, AppKeys.PARTYTRACK_ID, AppKeys.PARTYTRACK_KEY);
        }
    }

    /**
     * kuadcpa 统计入口
     * @param activity
     */
    public static void reportKuADCPA(Activity activity) {
        loadAppKeys(activity);
        if (notNullOrEmpty(AppKeys.KuADCPA_ID) && notNullOrEmpty(AppKeys.KuADCPA_KEY)){
            kuadcpa(activity, AppKeys.KuADCPA_ID, AppKeys.KuADCPA_KEY);
        }
    }

    /**
     * CHARTBOOST 统计入口
     * @param activity
     */
    public static void reportChartboost(Activity activity) {
        loadAppKeys(activity);
        if (notNullOrEmpty(AppKeys.CHARTBOOST_ID) && notNullOrEmpty(AppKeys.CHARTBOOST_SIG)){
            chartboost(activity, AppKeys.CHARTBOOST_ID, AppKeys.CHARTBOOST_SIG);
        }
    }

    /**
     * SponsorPay 统计入口
     * @param activity
     */
    public static void reportSponsorPay(Activity activity) {
        loadAppKeys(activity);
        if (notNullOrEmpty(AppKeys.SPONSORPAY_APP_ID)){
            sponsorpay(activity, AppKeys.SPONSORPAY_APP_ID, AppKeys.SPONSORPAY_USER_ID, AppKeys.SPONSORPAY_SECURITY_TOKEN);
        }
    }

    /**
     * 统计所有渠道的合集
     * @param activity
     */
    public static void reportAllChannels(Activity activity) {
        // After this loadAppKeys call, the keys are read from the plist a second time regardless
        // of the flag. The report methods that follow then each find the flag set and do not read
        // the keys again.
        loadAppKeys(activity);
        //加载所有plist中的私钥
        AppKeys.loadAppKeysFromPlist(activity);
        //单个渠道上报
        reportAppsFlyer(activity);
        reportTapJoy(activity);
        reportGoCPA(activity);
        reportPartyTrack(activity);
        reportKuADCPA(activity);
        reportChartboost(activity);
        reportSponsorPay(activity);

        //记录日志
        log("Report All Channels");
    }

    /*
        PartyTrack统计实现
    */
    public static void partytrack(Activity activity, int appId, String pKey) {

        ClassLoader classLoader = HUMarketing.class.getClassLoader();
        try {
            // The SDK class is looked up by name at run time, so this class compiles and runs even
            // when that SDK is not linked.
            Class<?> trackerClazz = classLoader.loadClass("it.partytrack.sdk.Track");
            Method method = trackerClazz.getMethod("start", Context.class, int.class, String.class);
            // The null receiver is allowed because start is looked up as a static method. The int
            // appId is boxed for invoke and unboxed to match the int.class parameter.
            method.invoke(null, activity, appId, pKey);

        } catch (ClassNotFoundException e) {
            // The exception message is written as the log text, under the fixed tag string.
            Log.e("HUMarketing ClassNotFoundException: ", e.getMessage());
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Reached only when the reflective call returned normally, because every catch branch
        // returns first.
        log("partyTrack: " + appId);
    }

/*
    GOCPA统计实现
*/
    public static void gocpa(Activity activity, String appId, String advertiserId, boolean referral) {

        ClassLoader classLoader = HUMarketing.class.getClassLoader();
        try {
            Class<?> trackerClazz = classLoader.loadClass("com.gocpa.android.sdk.GocpaTracker");
            Class<?> utilClazz = classLoader.loadClass("com.gocpa.android.sdk.GocpaUtil");

            //设置信息
            Method method2 = utilClazz.getMethod("setAppId", String.class);
            // The three GocpaUtil setters run before getInstance and reportDevice, so reportDevice
            // runs after the app ID, advertiser ID and referral flag have been set.
            method2.invoke(null, appId);
            method2 = utilClazz.getMethod("setAdvertiserId", String.class);
            method2.invoke(null, advertiserId);
            method2 = utilClazz.getMethod("setReferral", boolean.class);
            method2.invoke(null, referral);


            Method method1 = trackerClazz.getMethod("getInstance", Context.class);
            // getInstance is static and takes the context. reportDevice is then invoked on the
            // object it returns.
            Object instance = method1.invoke(null, activity);
            Method method = trackerClazz.getMethod("reportDevice");
            method.invoke(instance);
        } catch (ClassNotFoundException e) {
            Log.e("HUMarketing ClassNotFoundException: ", e.getMessage());
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;

        }
        log("gocpa:" + appId + "," + advertiserId + "," + referral);
    }

    /*
        KuADCPA统计实现
    */
    public static void kuadcpa(Activity activity, String appId, String appSecret) {

        ClassLoader classLoader = HUMarketing.class.getClassLoader();
        try {
            Class<?> aClass = classLoader.loadClass("com.kuadcpa.KuADCPA");

            //初始化设置
            Method method = aClass.getMethod("initialize", Context.class, String.class, String.class);
            method.invoke(null, activity, appId, appSecret);

            method = aClass.getMethod("startTracking");
            // startTracking is looked up without arguments. For a static method, invoke ignores
            // the receiver argument, so passing the Class object behaves like passing null.
            method.invoke(aClass);

        } catch (ClassNotFoundException e) {
            Log.e("HUMarketing ClassNotFoundException: ", e.getMessage());
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        log("KuADCPA: " + appId + ", " + appSecret);
    }

/*
    CHARTBOOST 统计实现
*/
    public static void chartboost(Activity activity, String appId, String appSecret) {

        ClassLoader classLoader = HUMarketing.class.getClassLoader();
        try {
            //加载类
            Class<?> chartboostClazz = classLoader.loadClass("com.chartboost.sdk.Chartboost");

            //实例化类
            Method method = chartboostClazz.getMethod("sharedChartboost");
            // sharedChartboost is called statically. The object it returns is the receiver for
            // both onCreate and startSession below.
            Object instance = method.invoke(null);

            //调用初始方法

            Class<?> chartboostDelegate = classLoader.loadClass("com.chartboost.sdk.ChartboostDelegate");

            // The delegate parameter type is the class loaded by name, so getMethod can match the
            // four-argument onCreate. null is then passed as the delegate argument.
            method = chartboostClazz.getMethod("onCreate", Activity.class, String.class, String.class, chartboostDelegate);
            // Session start follows onCreate on the same instance; if onCreate throws,
            // startSession is never reached.
            method.invoke(instance, activity, appId, appSecret, null);
            method = chartboostClazz.getMethod("startSession");
            method.invoke(instance);
        } catch (ClassNotFoundException e) {
            Log.e("HUMarketing ClassNotFoundException: ", e.getMessage());
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        log("chartboost: " + appId);
    }

    /*
        sponsorpay 统计实现
    */
    public static void sponsorpay(Activity activity, String appId, String userId, String sToken) {

        ClassLoader classLoader = HUMarketing.class.getClassLoader();
        try {
            //加载类
            Class<?> SPClazz = classLoader.loadClass("com.sponsorpay.SponsorPay");
            //初始化设置
            Method method = SPClazz.getMethod("start", String.class, String.class, String.class, Activity.class);
            // Exceptions thrown inside SponsorPay.start arrive wrapped in
            // InvocationTargetException, and their cause is printed.
            method.invoke(null, appId, userId, sToken, activity);
        } catch (InvocationTargetException e) {
            // Exceptions raised inside the SDK's start method are caught here and printed via
            // their cause. Lookup errors fall through to the later catch blocks.
            e.getCause().printStackTrace();
            return;
        } catch (ClassNotFoundException e) {
            Log.e("HUMarketing ClassNotFoundException: ", e.getMessage());
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        log("SponsorPay: " + appId + ", " + userId);
    }

    /* 
        Tapjoy 统计实现
    */
    public static void tapjoy(Activity activity, String appId, String appSecret){

        ClassLoader classLoader = HUMarketing.class.getClassLoader();
        try {
            //加载类
            Class<?> tapJoyConnectClazz = classLoader.loadClass("com.tapjoy.TapjoyConnect");
            //初始化设置
            Method method = tapJoyConnectClazz.getMethod("requestTapjoyConnect", Context.class, String.class, String.class);
            // requestTapjoyConnect is static, so the receiver is null. The activity is passed in
            // its Context parameter slot.
            method.invoke(null, activity, appId, appSecret);
        } catch (ClassNotFoundException e) {
            Log.e("HUMarketing ClassNotFoundException: ", e.getMessage());
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        log("tapjoy: " + appId);
    }

    public static void facebook(Activity activity, String appId) {
        ClassLoader classLoader = HUMarketing.class.getClassLoader();
        try {
            //加载类
            Class<?> appEventLoggerClazz = classLoader.loadClass("com.facebook.AppEventsLogger");
            //初始化设置
            Method method = appEventLoggerClazz.getMethod("activateApp", Context.class, String.class);
            // The app ID comes from the caller rather than from AppKeys, unlike the channels
            // reached through the report methods.
            method.invoke(null, activity, appId);
        } catch (ClassNotFoundException e) {
            Log.e("HUMarketing ClassNotFoundException: ", e.getMessage());
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        log("facebook: " + appId);
    }

    /**
    AppsFlyer 统计实现
    */

    public static void appsflyer(Activity activity, String appKey, String currencyCode) {
        // The key and currency are set before sendTracking so that the report goes out with them.
        AppsFlyerLib.setAppsFlyerKey(appKey);
        AppsFlyerLib.setCurrencyCode(currencyCode);
        AppsFlyerLib.sendTracking(activity);
        log("AppsFlyer: " + appKey + " CurrencyCode: " + currencyCode);
    }


    /**
     * 支付事件
     * @param activity
     * @param payment
     */
    public static void pay(Activity activity, Map payment) {
        // Both "value" and "currencyCode" must be present. Otherwise the event is dropped with a
        // log line and the map is left untouched.
        if (payment.get("value") == null || payment.get("currencyCode") == null) {
            log("pay 参数不正确.");
            return;
        }
        // This mutates the caller's map and overwrites any existing "event" entry. For example,
        // {value "1.99", currencyCode "EUR"} is sent to AppsFlyer as a "purchase" event with value
        // "1.99" in EUR.
        payment.put("event", "purchase");
        customEvent(activity, "appsflyer", payment);
    }

    /**
     * 自定义事件
     * @param activity
     * @param channelName 渠道名称
     * @param event 事件
     */
    public static void customEvent(Activity activity, String channelName, Map event) {
        if ("appsflyer".equals(channelName)) {
            // The casts require String entries. A non-String value such as a Double 1.99 throws
            // ClassCastException here. Channel names other than "appsflyer" do nothing at all.
            AppsFlyerLib.setCurrencyCode((String) event.get("currencyCode"));
            AppsFlyerLib.sendTrackingWithEvent(activity, (String)event.get("event"), (String)event.get("value"));
            log("AppsFlyer CustomEvent: " + event.get("event"));
        }
    }


    /**
     *
     * @param message Log日志
     */
    private static void log(String message) {
        Log.d("HUMarketing: ", message);
    }


    /**
     * 检查字符串是否不为空和不为空字符
     * @param data
     * @return
     */
    public static Boolean notNullOrEmpty(String data) {
        // null and "" give false. A string of one space has length 1 and gives true, because
        // whitespace is not trimmed.
        if (data != null && data.length() != 0) return true;
        return false;
    }
}
