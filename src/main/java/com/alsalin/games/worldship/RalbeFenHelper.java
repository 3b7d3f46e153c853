/*
 * Forwards game account and payment events to the HUAnalytics and HUMarketing SDKs. init stores
 * the activity, starts analytics with a fixed app id and key, and reports all marketing channels.
 * It must run before initHUAnalytics, initMarketing or pay, which pass sApp to the SDKs. Each
 * event method logs its arguments, builds a map with short keys and hands it to HUAnalyticsLogger.
 * pay also sends the converted amount to HUMarketing.
 */
package com.alsalin.games.worldship;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ralbefen.HUMarketing.HUMarketing;
import com.tapray.spine.huanalytics.HUAnalytics;
import com.tapray.spine.huanalytics.HUAnalyticsLogger;

import java.util.HashMap;
import java.util.Map;

public class RalbeFenHelper {

	private static final String TAG = "RalbeFenHelper";
	private static Context sContext;
	private static Activity sApp;
	private static String sRoleId = "";
	private static String sServer = "";
	private static int sPayLog = 0;
	
    /**
     * 获取当前进程的Context。
     */
    public static Context getContext() {
        return sContext;
    }

    public static Activity getActivity() {
    	// The cast holds because init stores the same activity in sContext.
    	return (Activity)sContext;
    }
	
	
	public static void init(Activity app) {
		
		sApp = app;
		sContext = app;
		initHUAnalytics();
		initMarketing();
	}
	
	public static void initHUAnalytics() { 
		String tappid = "YOUR_APP_ID";
		String appKey = "YOUR_APP_KEY";      
		HUAnalytics.initWithAppKey(sApp, tappid, appKey);
	}
	/**
	 * 游戏账号注册
	 * @param roleid	角色ID  	(rolename)
	 * @param rolename  角色名(nickname)
	 * @param servername服务器名称(id)
	 */
	public static void roleRegister(String roleid, String rolename, String servername) {
		
		String log = "roleid=";
		log += roleid;
		log += " rolename=";
		log += rolename;
		log += " servername=";
		log += servername;

		Log.d(TAG, log);
		
		Map<String, String> event = new HashMap<String, String>();
		event.put( "rid", roleid );
		event.put( "rn", rolename );
		event.put( "sn", servername );

		HUAnalyticsLogger.characterSignup(event);
	}
	
	
	/**
	 * 游戏登陆通知
	 * @param roleid	 	角色ID 
	 * @param rolelevel  	等级
	 * @param servername 	服务器名称
	 */
	public static void roleLogin(String roleid, int rolelevel, String servername) {
		
		String log = "roleid=";
		log += roleid;
		log += " rolelevel=";
		log += rolelevel;
		log += " servername=";
		log += servername;

		
		Log.d(TAG, log);
		  
		Map<String, Object> event = new HashMap<String, Object>();
		event.put( "rid", roleid );
		event.put( "rl", rolelevel );
		event.put( "sn", servername );

		HUAnalyticsLogger.characterSignin(event);
		
		// Remembers the most recent login's role and server.
		sRoleId = roleid;
		sServer = servername;
	}
	
	/**
	 * 支付成功通知
	 * @param roleid  		角色ID
	 * @param servername 	服务器名
	 * @param orderid  		订单ID
	 * @param rolelevel  	等级
	 * @param pamount   	支付金额
	 * @param gameamount 	游戏币数额
	 * @param gamelevel 	游戏等级
	 */
	  public static void pay(String roleid, String servername, String orderid,int rolelevel, int pamount, int gameamount, int gamelevel) {
		  
		  // The amount is in cents; the 100. literal forces floating division, so 499 becomes 4.99
		  // rather than 4.
		  double rpamount = pamount / 100.;
		  
		  String log = "roleid=";
		  log += roleid;
		  log += " rolelevel=";
		  log += rolelevel;
		  log += " servername=";
		  log += servername;
		  log += " oid=";
		  log += orderid;
		  log += " pa=";
		  log += rpamount;
		  log += " ga=";
		  log += gameamount;
		  log += " gl=";
		  log += gamelevel;

		  
		  Log.d(TAG, log);
		  
		  Map<String, Object> event = new HashMap<String, Object>();
		  event.put( "rid" , roleid);          //玩家id
		  event.put( "rl" , rolelevel);         //角色等级
		  event.put( "sn" , servername);       //服务器名称
		  event.put( "oid" , orderid);         //订单id
		  event.put( "pc" , "USD");             //货币类型
		  event.put( "pa" , rpamount);
		  event.put( "pch" , "android");      //支付渠道
		  event.put( "gc" , "Diamond");         //游戏币名称
		  event.put( "ga" , gameamount);           //游戏币数量
		  event.put( "gl" , gamelevel);         //购买等级
		  
		  HUAnalyticsLogger.pay(event);
		  
		  // HUMarketing gets the amount as a string, such as "4.99", with a fixed USD currency
		  // code.
		  Map mevent = new HashMap();
		  mevent.put("value", String.valueOf(rpamount)); //您的支付金额
		  mevent.put("currencyCode", "USD");
		  HUMarketing.pay(sApp,mevent);		  
	  }
	  
	  public static void payLog(){
	  }
	  
	  public static void initMarketing(){
		  HUMarketing.reportAllChannels(sApp);
	  }
}
