package com.dorlarel.feimang.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Lets TabActivity's own code run, so getTabHost() is the layout's TabHost, set up with the group's manager. */
@Implements(TabActivity.class)
public class ShadowTabActivityReal extends ShadowActivityGroupReal {
}
