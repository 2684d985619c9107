// Stand-in for Fabric (io.fabric.sdk.android, not rebuilt here): with() keeps the kits it is given
// and returns the single instance; no kit reports anything.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;
    private final List<Kit> kits = new ArrayList<Kit>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            singleton.kits.addAll(Arrays.asList(kits));
        }
        return singleton;
    }
}
