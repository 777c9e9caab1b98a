package com.dorlarel.feimang.host;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a TabHost whose tabs hold Intents: Robolectric's own shadow never starts them; this one
 * starts the chosen tab's activity through the group's LocalActivityManager and shows its window, as on a device.
 */
@Implements(TabHost.class)
public class ShadowTabHostWithIntents extends ShadowTabHost {
	@RealObject
	private TabHost mTabHost;

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		if (getCurrentTabSpec() == spec) {
			showCurrent();
		}
	}

	@Implementation
	@Override
	protected void setCurrentTab(int index) {
		// as on a device, an index with no tab changes nothing
		if (index < 0 || index >= ReflectionHelpers.<java.util.List<?>>getField(this, "tabSpecs").size()) {
			return;
		}
		super.setCurrentTab(index);
		showCurrent();
	}

	private void showCurrent() {
		TabHost.TabSpec spec = getCurrentTabSpec();
		LocalActivityManager manager = ReflectionHelpers.getField(mTabHost, "mLocalActivityManager");
		Intent intent = spec == null ? null : ((ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		if (intent == null || manager == null) {
			return;
		}
		View window = manager.startActivity(spec.getTag(), intent).getDecorView();
		FrameLayout content = mTabHost.getTabContentView();
		for (int i = 0; i < content.getChildCount(); i++) {
			content.getChildAt(i).setVisibility(View.GONE);
		}
		if (window.getParent() != content) {
			if (window.getParent() != null) {
				((ViewGroup) window.getParent()).removeView(window);
			}
			content.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		window.setVisibility(View.VISIBLE);
	}
}
