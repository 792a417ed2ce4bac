/*
 * Answers false for every intent on SDK 34 and later, so no launch is treated as a sandbox
 * activity and the framework check, which needs a system context, is never reached.
 */
package com.callera.bookshelf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test-only: LocalActivityManager's launch NPEs here under Robolectric (no system context). */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
