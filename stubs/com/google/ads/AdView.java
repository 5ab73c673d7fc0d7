/*
 * Stand-in for the AdView of the old Google ad SDK, which no registry serves. It shows nothing and
 * fetches no ad: it only keeps the request the app hands it, so the app's ad code runs.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends plain View and draws nothing, whereas the SDK's AdView is a RelativeLayout holding the
 * ad.
 */
public class AdView extends View {

	private AdRequest mRequest = null;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only stores the request; the SDK's loadAd fetches and shows an ad.
	 */
	public void loadAd(AdRequest request) {
		mRequest = request;
	}

	/** The request of the last loadAd, or null before it. */
	public AdRequest getRequest() {
		return mRequest;
	}
}
