/*
 * Main cocos2d-x activity for the game. It loads the native "game" library and, in onCreate,
 * starts the ad, analytics and store helpers. onCreate also holds a bright-screen wake lock, adds
 * an overlay container for web views, derives scale factors against a 1136x640 design size, and
 * starts a one-second heartbeat. Static methods work through the static instance, so they need
 * onCreate to have run. The web view methods share the static m_* fields on the UI thread. A
 * finished video sets isVideoBack, and the next onResume tells Lua through movieCallBack. send
 * schedules notification broadcasts with AlarmManager.
 */
package com.alsalin.games.worldship;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralbefen.pub.zjdg.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Worldship extends Cocos2dxActivity{
    /**
     * Set in onCreate. Every static method dereferences it, and restart() sets it back to null.
     */
    public static Worldship instance = null;
	private PowerManager.WakeLock mWakeLock;
	private Timer mTimer;
	private static String package_name;
    private static NotificationManager nm;
    private static AlarmManager am;
    
    static {
        // Runs when the class loads, so the native library is present before any activity code
        // calls into it.
        System.loadLibrary("game");
    }
    
    /**
     * Static, so it survives across activity instances. It is set on video return and read in
     * onResume.
     */
    public static Boolean isVideoBack = false;
    
    /**
     * Once true it is never reset. movieCallBack therefore fires at most once per activity
     * instance from onResume.
     */
    private Boolean isInit = false;
    /**
     * Set by setLuaInit. Until then onResume does not call gameOnResume.
     */
    private Boolean luaInit = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        instance = this;
        
		FaceBookHelper.init(this);
		RalbeFenHelper.init(this);     
		ChartboostHelper.init(this);
		TapJoyHelper.init(this);
		AarkiHelper.register(this);
		MobileAppHelper.initWithKey(this, "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
        
		// init wake lock
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen bright while the game is in front. onPause releases it and onResume
        // acquires a new one.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getCanonicalName());
        mWakeLock.acquire();
        
        
        // init layout for webview.
    	m_webLayout = new FrameLayout(this);
    	// Starts as a 100x100 placeholder. openWebview and openHelpView resize these same params
    	// before adding their view.
    	m_lytp = new FrameLayout.LayoutParams(100,100);
    	m_lytp.gravity = Gravity.CENTER;
    	addContentView(m_webLayout, m_lytp);
    	
    	
    	WindowManager windowManager = getWindowManager();
    	Display display = windowManager.getDefaultDisplay();
    	float screenWidth = display.getWidth();
    	float screenHeight = display.getHeight();
    	// Scale factors against the 1136x640 design size. For a 1920x1080 display, m_scaleX =
    	// 1920/1136 ≈ 1.69 and m_scaleY = 1080/640 = 1.6875.
    	m_scaleX = screenWidth / 1136f;
    	m_scaleY = screenHeight / 640f;
    	
    	nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Clears any notifications that earlier alarms posted once the game opens.
		nm.cancelAll();
    	am = (AlarmManager)getSystemService(ALARM_SERVICE);
    	
		// Cached statically because send() puts both values into each notification intent.
		app_name = getApplicationName();      	
		package_name = getPackageName();
		
		// Heartbeat message, sent once a second by the timer below
		Handler myHandler = new Handler() {       
			public void handleMessage(Message msg) {   
				 switch (msg.what) {   
				      case HeatBeat:
				    	  Log.d("HeatBeat", "onHeatBeat");
				    	  GooglePlayHelper.onHeatBeat();
				    	  break;  
				   }   
			}       
		}; 

		// The Timer runs on its own thread and starts immediately. It posts to the handler, which
		// was created on the main thread, so GooglePlayHelper.onHeatBeat runs on the main thread.
		// onDestroy cancels it.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			public void run() {
				Log.d("Timer", "Timer.schedule");        
				myHandler.sendEmptyMessage(HeatBeat);
			}
		}, 0, 1000);
    }
    
    // Returns the application's label.
    public static String getApplicationName() {
        // Reads the label through its string resource ID. A label with no resource has labelRes 0,
        // and getString then throws.
        int stringId = instance.getApplicationContext().getApplicationInfo().labelRes;
        return instance.getApplicationContext().getString(stringId);
    }
    
    /**
     * The four ints go unchanged to GooglePlayHelper.initWithKey. Analytics is then started on the
     * same activity.
     */
    public static void initGooglePlay(int func, int showfunc,int hidefunc,int payHappyUniversefunc) {
    	
    	String key = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    	Log.d("Worldship", "initGooglePlay:" + key + " payHappyUniversefunc=" + payHappyUniversefunc);
    	
    	GooglePlayHelper.initWithKey(instance,key,func,showfunc,hidefunc,payHappyUniversefunc);
    	GoogleAnalyzer.init(instance);
    	
    }
    
    /**
     * Each call returns a new random UUID, so the value is not stable across calls.
     */
    public static String getUUID() {
    	return UUID.randomUUID().toString();
    }
    
    public static String getDeviceName() {
    	return android.os.Build.MODEL;
    }
    /**
     * The URL is stored in m_urlStr and read on the UI thread, where it opens in whatever app
     * handles ACTION_VIEW.
     */
    public static void turnToPage(String url) {
    	m_urlStr = url;
    	instance.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			Uri uri = Uri.parse(m_urlStr);
    			Intent it = new Intent(Intent.ACTION_VIEW, uri);
    			instance.startActivity(it);
    		}
    	});
    }
    
    /**
     * Shows an in-game web view sized in design units. At 1920x1080 the box is 712·1.69 ≈ 1203 by
     * 472·1.6875 ≈ 796 pixels, with top margin about -8, and the page starts at scale 169.
     */
    public static void openWebview(String url) {
    	m_urlStr = url;
    	instance.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			m_lytp.leftMargin = 0;
    			m_lytp.topMargin = (int) (-5 * m_scaleY);
    			m_lytp.width = (int) (712 * m_scaleX);
    			m_lytp.height = (int) (472 * m_scaleY);
    			
				m_webView = new WebView(instance);
				m_webView.getSettings().setJavaScriptEnabled(true);
				m_webView.getSettings().setSupportZoom(true);
				m_webView.getSettings().setBuiltInZoomControls(true);
				m_webView.setBackgroundColor(0);
				m_webView.clearCache(true);
				m_webView.setInitialScale((int) (100 * m_scaleX));
				m_webView.loadUrl(m_urlStr);
				
				// The dialog closes in onPageFinished or in removeWebView, whichever comes first.
				m_dialog = ProgressDialog.show(instance, null, "Loading..");
			
				m_webView.requestFocus();
				m_webView.setWebViewClient(new WebViewClient() {  
		            public void onPageFinished(WebView view, String url) { 
		                m_dialog.dismiss();
		            }
		                
		            // Always returns true, so the WebView never handles navigation itself. Non-tel
		            // links are loaded again in this same view, and any URL containing "tel:" is
		            // dropped.
		            public boolean shouldOverrideUrlLoading(WebView view,  String url) { 
		        	if (url.indexOf("tel:") < 0) {
		                view.loadUrl(url);
		            }
		                return true; 
		            } 
		        }); 
				m_topLayout = new LinearLayout(instance); 
				m_topLayout.setOrientation(LinearLayout.VERTICAL);
				m_topLayout.addView(m_webView);
				m_webLayout.addView(m_topLayout);
    		}
    	});

    }
    
    /**
     * Works the same way as openWebview, but the box is 870 design units wide with a top margin of
     * +2, and no initial scale is set.
     */
    public static void openHelpView(String url) {
    	m_urlStr = url;
    	instance.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			m_lytp.leftMargin = 0;
    			m_lytp.topMargin = (int) (2 * m_scaleY);
    			m_lytp.width = (int) (870 * m_scaleX);
    			m_lytp.height = (int) (472 * m_scaleY);
    			
				m_webView = new WebView(instance);
				m_webView.getSettings().setJavaScriptEnabled(true);
				m_webView.getSettings().setSupportZoom(true);
				m_webView.getSettings().setBuiltInZoomControls(true);
				m_webView.setBackgroundColor(0);
				m_webView.clearCache(true);
				m_webView.loadUrl(m_urlStr);
				
				m_dialog = ProgressDialog.show(instance, null, "Loading..");
			
				m_webView.requestFocus();
				m_webView.setWebViewClient(new WebViewClient() {  
		            public void onPageFinished(WebView view, String url) { 
		                m_dialog.dismiss();
		            }
		                
		            public boolean shouldOverrideUrlLoading(WebView view,  String url) { 
		        	if (url.indexOf("tel:") < 0) {
		                view.loadUrl(url);
		            }
		                return true; 
		            } 
		        }); 
				m_topLayout = new LinearLayout(instance); 
				m_topLayout.setOrientation(LinearLayout.VERTICAL);
				m_topLayout.addView(m_webView);
				m_webLayout.addView(m_topLayout);
    		}
    	});

    }
    
    /**
     * Gives focus back to the GL view, then tears down the dialog, container and web view in that
     * order. Only m_dialog is set back to null.
     */
    public static void removeWebView() {
    	instance.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			getGLSurfaceView().requestFocus();
    			
    			if (null != m_dialog) {
    				m_dialog.dismiss();
    				m_dialog = null;
    		    }
    			if (null != m_topLayout) {
    				m_webLayout.removeView(m_topLayout);
    				m_topLayout.destroyDrawingCache();
    		    }
    		    if (null != m_webView) {
    		    	m_topLayout.removeView(m_webView);
    				m_webView.destroy();
    		    }		
    		}
    	});
	}
    
    /**
     * Request code 1 is the one onActivityResult treats as a video return. On the fallback path,
     * isInit is set before the callback, so onResume does not send movieCallBack a second time.
     */
    public static void playVideo4Android(String url, String skipName) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)  // older devices skip the video and report it as finished
    	{
    		Intent intent = new Intent(instance,VideoActivity.class);
    		intent.putExtra("url", url);
    		intent.putExtra("skip", skipName);
    		instance.startActivityForResult(intent, 1);  
    	}
    	else
    	{
    		isVideoBack = true;
    		instance.isInit = true;
    		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("movieCallBack", "1");
    	}
	}
    
    /**
     * Schedules a broadcast to RestartReceiver 100 ms ahead and then ends the process, leaving the
     * alarm to start things again.
     */
    public static void restart() { 
    	Intent in = new Intent(instance, RestartReceiver.class);
   		PendingIntent pi = PendingIntent.getBroadcast(instance, 0, in, 0);
   		Calendar c = Calendar.getInstance(); 
   		c.setTimeInMillis(System.currentTimeMillis()); 
   		c.add(Calendar.MILLISECOND, 100);
    	AlarmManager am = (AlarmManager)instance.getSystemService(ALARM_SERVICE);
   		am.set(AlarmManager.RTC, c.getTimeInMillis(), pi);
   		
   		instance = null;
   		System.exit(0);	
    } 
    
    /**
     * Does nothing when no activity instance exists.
     */
    public static void setLuaInit() {
    	if (null != instance) {
    		instance.luaInit = true;
    	}	
    }
    
    /**
     * reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL ES 2.0.
     */
    private static boolean detectOpenGLES20() {
         ActivityManager am =
             (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
         ConfigurationInfo info = am.getDeviceConfigurationInfo();
         return (info.reqGlEsVersion >= 0x20000);
     }

 	@Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		//此处是视频调取完成后返回
    	if(requestCode==1){
			isVideoBack = true;
		} else if (requestCode == GooglePlayHelper.RC_REQUEST) {
			GooglePlayHelper.onActivityResult(requestCode, resultCode, data);
		} else {
	        FaceBookHelper.onActivityResult(this, requestCode, resultCode, data);
		}

    }
	@Override
	protected void onStart() {
		super.onStart();
		ChartboostHelper.onStart(this);
		GoogleAnalyzer.sendScreenTracker(getString(R.string.app_view_start));
	}
	
 	@Override
    protected void onStop() {
        super.onStop();
        ChartboostHelper.onStop(this);
    }
	
	@Override
	public void onPause(){
		super.onPause();
		ChartboostHelper.onPause(this);

	    // Releasing on pause lets the screen turn off while the game is in the background.
	    if(mWakeLock != null){
	    	mWakeLock.release();
	        mWakeLock = null;
	    }
	}
	    
	@Override
	public void onResume(){
		super.onResume();
		ChartboostHelper.onResume(this);
		MobileAppHelper.onResume();
				
		if(mWakeLock == null){
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getCanonicalName());		
			mWakeLock.acquire();	
		}	

		// Forces the focus handling of the parent activity on every resume.
		onWindowFocusChanged(true);
		
		// isVideoBack is never cleared here, but isInit limits this call to one per activity
		// instance.
		if (isVideoBack == true && isInit == false) {
			isInit = true;
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("movieCallBack", "1");
		}
		
		// After setLuaInit, every resume tells Lua the game came back.
		if (luaInit == true) {
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("gameOnResume", "1");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to the superclass, so its default back handling never starts and the
        // activity stays open.
        if(keyCode == KeyEvent.KEYCODE_BACK){
    		return false;
        } else{
            return super.onKeyDown(keyCode, event);
        }
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the heartbeat timer started in onCreate.
		mTimer.cancel();
		ChartboostHelper.onDestroy(this);
	}
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
    	
    	// RGB565 with a 16-bit depth buffer and an 8-bit stencil buffer
    	mGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	
    	return mGLSurfaceView;
    }
    
    /**
     * Returns the view created in onCreateView, so it is valid only after that has run.
     */
    public static Cocos2dxGLSurfaceView getGLSurfaceView() {
    	return instance.mGLSurfaceView;
    }
    public Cocos2dxGLSurfaceView mGLSurfaceView;
    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
        return new LuaGLSurfaceView(this);
    }
    
    /**
     * Picks the schedule from id / 1000. For 1xxx the alarm is at hour:00 today, for 2xxx it is at
     * hour:min today, and for any other id it is delay seconds from now. For example, id 1005 with
     * hour 20 at 18:30 fires at 20:00, but at 21:00 nothing is scheduled. Every call uses the same
     * action and request code 0, so FLAG_UPDATE_CURRENT reuses one PendingIntent and each am.set
     * replaces the previous alarm.
     */
    public static void send(String message, int id, int delay, int hour, int min) {
    	Intent in = new Intent("TUISONG");
		in.putExtra("msg", message);
		String str_id = String.valueOf(id);
		in.putExtra("id", str_id);
		in.putExtra("app_name", app_name);
		in.putExtra("package_name", package_name);
		// The icon goes as the resource ID in decimal text, because all extras here are strings.
		int icon = R.drawable.icon;
		in.putExtra("icon", String.valueOf(icon));
		
		// Integer division: ids 0–999 (and -999 to -1) give 0 and take the delay branch.
		if (id / 1000 == 1) {
			PendingIntent pi = PendingIntent.getBroadcast(instance, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar c = Calendar.getInstance(); 
			c.setTimeInMillis(System.currentTimeMillis()); 
			c.set(c.HOUR_OF_DAY, hour);
			c.set(c.MINUTE, 0);
			c.set(c.SECOND, 0);
			c.set(c.MILLISECOND, 0);
			
			if (System.currentTimeMillis() <= c.getTimeInMillis()) 
			{
				am.set(AlarmManager.RTC, c.getTimeInMillis(), pi);
			}
		} else if (id / 1000 == 2) {
			PendingIntent pi = PendingIntent.getBroadcast(instance, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar c = Calendar.getInstance(); 
			c.setTimeInMillis(System.currentTimeMillis()); 
			c.set(c.HOUR_OF_DAY, hour);
			c.set(c.MINUTE, 0);
			c.set(c.SECOND, 0);
			c.set(c.MILLISECOND, 0);
			c.set(c.MINUTE, min);
			
			if (System.currentTimeMillis() <= c.getTimeInMillis()) 
			{
				am.set(AlarmManager.RTC, c.getTimeInMillis(), pi);	
			}
		} else {
			PendingIntent pi = PendingIntent.getBroadcast(instance, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar c = Calendar.getInstance(); 
			c.setTimeInMillis(System.currentTimeMillis()); 
			c.add(Calendar.SECOND, delay);
			am.set(AlarmManager.RTC, c.getTimeInMillis(), pi);	
		}
    }
	
	/**
	 * Removes a shown notification by its numeric id. It relies on nm, which is set in onCreate.
	 */
	public static void cancel(int id) {
		nm.cancel(id);
	}
	
	public static String app_name;
    /**
     * The what value of the heartbeat message, matched in the handler in onCreate.
     */
    private final static int HeatBeat = 0x00010002;
	
	/**
	 * The m_* fields are shared by openWebview, openHelpView and removeWebView, and are touched
	 * only inside their UI-thread runnables.
	 */
	public static WebView m_webView = null;
	public static ProgressDialog m_dialog = null;
    public static FrameLayout m_webLayout = null;
    public static LinearLayout m_topLayout = null;
    public static FrameLayout.LayoutParams m_lytp = null;
    
    public static String m_urlStr;
	public static float m_scaleX;
	public static float m_scaleY;
    
}
