// Stand-in for the ad SDK's AdView, which can't be had here: a plain grey bar that shows "Ad"
// and takes the request interval the app sets. It requests and shows no ads.
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
	
	private int requestInterval = 60;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	public void setRequestInterval(int requestInterval) {
		this.requestInterval = requestInterval;
	}

	public int getRequestInterval() {
		return requestInterval;
	}
}
