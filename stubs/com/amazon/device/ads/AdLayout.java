// Stand-in for Amazon's ad SDK: an empty frame where the banner would be; it shows no ad.
package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {
	public AdLayout(Context context) {
		super(context);
	}

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean loadAd(AdTargetingOptions options) {
		return false;
	}

	public void destroy() {
	}
}
