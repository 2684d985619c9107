// Stand-in for Fabric Crashlytics' kit (com.crashlytics.android, not rebuilt here): a Kit that
// Fabric.with accepts; no crash is reported anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
