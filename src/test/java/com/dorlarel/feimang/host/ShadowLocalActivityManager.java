/*
 * Runs the children of an ActivityGroup. startActivity builds each child once per id with
 * Robolectric, sets the group as its parent, creates it and brings it to the parent's current
 * state; switching to another id drops the previous child back to CREATED. dispatchResume,
 * dispatchPause and dispatchStop record the parent's state in mParentState and move the current
 * child to match. dispatchDestroy pauses and stops every child, then destroys it. The states are
 * ordered ints, which lets moveTo compare them.
 */
package com.dorlarel.feimang.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of an ActivityGroup (TabActivity with Intent content): the real manager can't start
 * activities under Robolectric on SDK 35, so each child is built with Robolectric and follows its parent's
 * lifecycle, as on a device.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	/**
	 * The order CREATED < STARTED < RESUMED is what moveTo's comparisons rely on.
	 */
	private static final int CREATED = 1, STARTED = 2, RESUMED = 3;

	@RealObject
	private LocalActivityManager mRealObject;
	/**
	 * A LinkedHashMap, so dispatchDestroy tears children down in the order they were first
	 * started.
	 */
	private final Map<String, ActivityController<? extends Activity>> mChildren = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private final Map<String, Integer> mStates = new LinkedHashMap<String, Integer>();
	/**
	 * Ids started at least once: a later start goes through restart() rather than calling
	 * postCreate a second time.
	 */
	private final Set<String> mStarted = new HashSet<String>();
	private String mCurrentId;
	/**
	 * Starting at CREATED means a child opened before the parent resumes stays only created until
	 * dispatchResume lifts it.
	 */
	private int mParentState = CREATED;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> child = mChildren.get(id);
		if (child == null) {
			try {
				child = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			// The group activity is read from the real manager's mParent field, so the child's
			// getParent() returns it.
			Activity parent = ReflectionHelpers.getField(mRealObject, "mParent");
			shadowOf(child.get()).setParent(parent);
			mChildren.put(id, child);
			child.create();
			mStates.put(id, CREATED);
		}
		// The outgoing child is paused and stopped before the new one comes up, as happens on a
		// tab switch.
		if (mCurrentId != null && !mCurrentId.equals(id)) {
			moveTo(mCurrentId, CREATED);
		}
		mCurrentId = id;
		moveTo(id, mParentState);
		return child.get().getWindow();
	}

	/**
	 * The checks go from lowest to highest, so the callbacks come in lifecycle order. For example,
	 * CREATED to RESUMED runs start, postCreate, resume, postResume; RESUMED to CREATED runs
	 * pause, then stop.
	 */
	private void moveTo(String id, int state) {
		ActivityController<? extends Activity> child = mChildren.get(id);
		int now = mStates.get(id);
		if (now < STARTED && state >= STARTED) {
			if (mStarted.contains(id)) {
				child.restart().start();
			} else {
				child.start().postCreate(null);
				mStarted.add(id);
			}
		}
		if (now < RESUMED && state == RESUMED) {
			child.resume().postResume();
		}
		if (now == RESUMED && state < RESUMED) {
			child.pause();
		}
		if (now >= STARTED && state < STARTED) {
			child.stop();
		}
		mStates.put(id, state);
	}

	@Implementation
	protected void dispatchResume() {
		mParentState = RESUMED;
		if (mCurrentId != null) {
			moveTo(mCurrentId, RESUMED);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		mParentState = STARTED;
		if (mCurrentId != null) {
			moveTo(mCurrentId, STARTED);
		}
	}

	@Implementation
	protected void dispatchStop() {
		mParentState = CREATED;
		if (mCurrentId != null) {
			moveTo(mCurrentId, CREATED);
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		// Each child is brought down to CREATED before destroy, so a resumed child is paused and
		// stopped first.
		for (String id : mChildren.keySet()) {
			moveTo(id, CREATED);
			mChildren.get(id).destroy();
		}
		mChildren.clear();
		mCurrentId = null;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// Null until startActivity has run once, and again after dispatchDestroy.
		return mCurrentId == null ? null : mChildren.get(mCurrentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return mCurrentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = mChildren.get(id);
		return child == null ? null : child.get();
	}
}
