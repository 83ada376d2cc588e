package cn.brivevan.outside.ui;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for the tab screens that embed activities through LocalActivityManager (ItemWDRW,
 * ItemWDXX, PlanCheckAndApprove): on SDK 35 the framework asks the SDK sandbox, which Robolectric
 * lacks, whether the intent is a sandbox activity. None of the app's is.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, so the framework takes its ordinary start path for every embedded tab
		// activity and never reaches the sandbox Robolectric lacks.
		return false;
	}
}
