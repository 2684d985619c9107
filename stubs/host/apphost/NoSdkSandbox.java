package apphost;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's part of the SDK sandbox check, a Robolectric shadow: on SDK 35
 * ActivityThread.performLaunchActivity asks this class whether the intent is for the SDK sandbox, passing the
 * ActivityThread's system context, which a device sets while binding the app but Robolectric never does. Only
 * activities launched through the real ActivityThread, as LocalActivityManager launches the embedded month,
 * reach it; the app's intents never target the sandbox.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandbox {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
