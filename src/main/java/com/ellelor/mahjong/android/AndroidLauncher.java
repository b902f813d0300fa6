/*
 * Android activity that hosts the libGDX game. It makes the window full-screen, places the game
 * view inside the main RelativeLayout, and only then attaches AdsManager, which later adds its
 * banner to the same layout. The lifecycle callbacks hand banner pause and resume, cleanup on
 * destroy, and activity results to AdsManager.
 */
package com.ellelor.mahjong.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ellelor.mahjong.GameScreen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class AndroidLauncher extends AndroidApplication {

	private AdsManager adsManager = new AdsManager();
	private GameScreen gameScreen = null;
		
	@Override
	protected void onCreate (Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		// requestWindowFeature must come before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
		
		gameScreen = new GameScreen(adsManager);
		// initializeForView returns the view instead of setting it as content, so it can be placed
		// inside the inflated layout.
		View gameView = initializeForView(gameScreen, config);

		setContentView(R.layout.main);

        RelativeLayout layout = findViewById(R.id.linearlayout_main);
		layout.addView(gameView);
		// Attached last, so the layout that the banner code looks up already exists.
		adsManager.attach(this);
	}

	@Override
	protected void onDestroy ()
	{
		adsManager.releaseResources();
		super.onDestroy();
		if(gameScreen != null)
			gameScreen = null;
	}
	
	@Override
	protected void onResume() 
	{
		adsManager.resumeBanner();
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		adsManager.pauseBanner();
		super.onPause();
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) 
	{
		// The default handling runs only when billing did not consume the result.
		if(adsManager == null || !adsManager.handleActivityResult (requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
}
