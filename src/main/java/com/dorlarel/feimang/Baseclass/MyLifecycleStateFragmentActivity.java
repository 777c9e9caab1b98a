/*
 * Fragment activity version of the lifecycle flag base. The same callbacks set the same flags, and
 * onRestart clears all but the restart flag before onStart and onResume set theirs again. It also
 * resets the resource configuration to defaults each time resources are fetched.
 */
package com.dorlarel.feimang.Baseclass;

import android.content.res.Configuration;
import android.content.res.Resources;

public class MyLifecycleStateFragmentActivity extends
		ActivityDestroyFragmentActivity {
	private boolean activityRestarted;
	private boolean activityStarted;
	private boolean activityResumed;
	private boolean activityPaused;
	private boolean activityStoped;

	@Override
	protected void onRestart() {
		super.onRestart();
		setActivityRestarted(true);
		setActivityStarted(false);
		setActivityResumed(false);
		setActivityPaused(false);
		setActivityStoped(false);
	}


	@Override
	public Resources getResources() {
		// Runs on every call and updates the returned Resources in place, so a non-default font
		// scale is replaced by the default of 1.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onStart() {
		super.onStart();
		setActivityStarted(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setActivityResumed(true);
		setActivityPaused(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		setActivityPaused(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		setActivityStoped(true);
	}

	public boolean isActivityRestarted() {
		return activityRestarted;
	}

	public void setActivityRestarted(boolean activityRestarted) {
		this.activityRestarted = activityRestarted;
	}

	public boolean isActivityStarted() {
		return activityStarted;
	}

	public void setActivityStarted(boolean activityStarted) {
		this.activityStarted = activityStarted;
	}

	public boolean isActivityResumed() {
		return activityResumed;
	}

	public void setActivityResumed(boolean activityResumed) {
		this.activityResumed = activityResumed;
	}

	public boolean isActivityPaused() {
		return activityPaused;
	}

	public void setActivityPaused(boolean activityPaused) {
		this.activityPaused = activityPaused;
	}

	public boolean isActivityStoped() {
		return activityStoped;
	}

	public void setActivityStoped(boolean activityStoped) {
		this.activityStoped = activityStoped;
	}

	public boolean isActivityVisible() {
		// Stays true while the activity is only paused, since onPause leaves the resumed flag set;
		// after onStop it is false until a restart and resume.
		return isActivityResumed() && !isActivityStoped();
	}

}
