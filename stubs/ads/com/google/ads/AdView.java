/*
 * Stand-in for the AdMob SDK's banner view: the ad service is not rebuilt here. It draws a plain
 * grey strip where the banner would be and keeps the last request it was given.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdRequest mRequest;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	/** As tall as a banner, whatever room the layout offers. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	public void loadAd(AdRequest request) {
		mRequest = request;
	}

	/** The request of the last loadAd, or null before the first. */
	public AdRequest getRequest() {
		return mRequest;
	}
}
