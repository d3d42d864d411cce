/*
 * These shadows replace Robolectric's built-in ones wherever a test's config lists them. Having no
 * @Implementation methods, they let every call reach the real framework code.
 */
package com.cynevel.gram;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric fakes tabs, so tab activities never start: these empty shadows put the real
 * TabActivity, ActivityGroup and TabHost code back.
 */
public class TabShadows {

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	/**
	 * The extends mirrors TabActivity extending ActivityGroup, so the shadow hierarchy matches the
	 * framework's.
	 */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/** Launching a tab's activity on SDK 35 otherwise fails here on a null context. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class SdkSandboxActivityAuthorityShadow {
		/**
		 * isInAndroidSdk = false because the class is hidden, and minSdk keeps it off older SDKs.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every tab intent is treated as an ordinary activity launch and never as a sandbox
			// one.
			return false;
		}
	}
}
