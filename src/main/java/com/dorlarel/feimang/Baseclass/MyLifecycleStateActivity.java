/*
 * Activity base that mirrors lifecycle callbacks into boolean flags that other code can query.
 * Each callback calls super first and then sets its flag. onRestart clears every flag but the
 * restart one, so the onStart and onResume that follow rebuild the state.
 */
package com.dorlarel.feimang.Baseclass;

public class MyLifecycleStateActivity extends ActivityDestroyActivity {
	private boolean activityRestarted;
	private boolean activityStarted;
	private boolean activityResumed;
	private boolean activityPaused;
	private boolean activityStoped;

	@Override
	protected void onRestart() {
		super.onRestart();
		// From the first restart on, the restart flag stays true, since nothing shown clears it.
		setActivityRestarted(true);
		setActivityStarted(false);
		setActivityResumed(false);
		setActivityPaused(false);
		setActivityStoped(false);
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
		// Pausing alone leaves this true, because onPause does not clear the resumed flag; after
		// onStop it is false until onRestart clears the stopped flag and onResume runs again.
		return isActivityResumed() && !isActivityStoped();
	}

}
