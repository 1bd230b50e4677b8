// Stand-in for the AdMob banner SDK's AdView, which no package registry serves: an empty view that inflates
// from a layout and shows no ad. loadAd only keeps the request as the view's tag, so a caller can see it asked.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unlike the SDK, fetches no ad; just sets the tag.
	 */
	public void loadAd(AdRequest request) {
		setTag(request);
	}
}
