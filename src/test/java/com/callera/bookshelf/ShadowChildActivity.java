/*
 * A Robolectric shadow of Activity in which the ShadowActivity answer to getParent wins; only a
 * null from it falls through to the reflected mParent field, which can itself be null.
 */
package com.callera.bookshelf;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Test-only: getParent() falls back to the mParent that LocalActivityManager sets on a child. */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
	@Implementation
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
