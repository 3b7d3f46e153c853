/*
 * Full-screen activity that plays the video at the "url" intent extra, with a tappable skip image
 * placed at the right edge. Playback completion and the skip tap both lead to finish(), which
 * stops playback and clears the static instance set in onCreate.
 */
package com.alsalin.games.worldship;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ralbefen.pub.zjdg.R;

public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener{
	
	public static VideoActivity instance = null;
	private VideoView view = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static reference is cleared again in finish().
		instance = this;
		// Window features must be requested before setContentView, which happens at the end of
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		view = new VideoView(this);
		view.setOnCompletionListener(this);
		// The activity must be started with extras holding "url". Without extras, getExtras()
		// returns null and this line throws.
		String s = this.getIntent().getExtras().getString("url");
		view.setVideoURI(Uri.parse(s));
		this.getIntent().getExtras().getString("skip");
		view.start();

		RelativeLayout lyt = new RelativeLayout(this.getBaseContext());
		RelativeLayout.LayoutParams lytp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the skip image to the right edge of the layout.
		lytp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ImageView iv = new ImageView(this.getBaseContext());
		iv.setImageDrawable(getResources().getDrawable(R.raw.skip_btn));
		iv.setClickable(true);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				VideoActivity.this.finish();
			}
		});
		// The image is shrunk to 60% and then shifted 10 pixels left and up from its aligned spot.
		iv.setScaleX(0.6f);
		iv.setScaleY(0.6f);
		iv.setX(-10);
		iv.setY(-10);

		lyt.addView(view);
		lyt.addView(iv, lytp);
		setContentView(lyt);
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		finish();
	}

	/**
	 * Both completion and the skip tap end here, so playback is stopped before the activity
	 * closes. A later call, such as a second tap, only finishes again.
	 */
	@Override
	public void finish() {
		instance = null;
		if (view != null) {
			view.stopPlayback();
			view.clearFocus();
			view = null;
		}
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
