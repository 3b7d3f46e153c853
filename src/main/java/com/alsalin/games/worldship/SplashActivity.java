package com.alsalin.games.worldship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Opens the game and finishes, so Back never returns here.
		Intent intent = new Intent(SplashActivity.this, Worldship.class);
		startActivity(intent);
		finish();
	}
}
