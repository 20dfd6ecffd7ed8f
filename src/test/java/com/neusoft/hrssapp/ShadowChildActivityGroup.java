package com.neusoft.hrssapp;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** The same parent answer for ActivityGroups, whose own answers stay the real ones. */
@Implements(ActivityGroup.class)
public class ShadowChildActivityGroup extends ShadowChildActivity {
}
