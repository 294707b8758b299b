// Stand-in for the ad service's banner: a plain grey box that loads nothing from any network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "banner loaded");
	}

	public void pause() {
		Log.i("AdView", "banner paused");
	}

	public void resume() {
		Log.i("AdView", "banner resumed");
	}
}
