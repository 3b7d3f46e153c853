package com.alsalin.games.worldship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralbefen.pub.zjdg.R;

public class LogoActivity extends Activity{
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		
		Runnable runnable = new Runnable(){
			@Override
			public void run(){
				Intent intent = new Intent(LogoActivity.this, SplashActivity.class);
				startActivity(intent);
				finish();
			}
		};
		
		// Opens SplashActivity after one second and finishes, so Back never returns to the logo.
		// Leaving the logo before then cancels it in onDestroy.
		mHandler = new Handler();
		mHandler.postDelayed(runnable, 1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}
}
