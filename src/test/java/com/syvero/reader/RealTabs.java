package com.syvero.reader;

import android.app.ActivityThread;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric replaces TabHost, its TabSpec and TabActivity with fakes that only record the tabs, so a tab's
 * activity never starts. With these shadows (which implement nothing of them) the platform's own TabHost, TabSpec,
 * TabActivity and LocalActivityManager run, and cCentral's tabs host their real child activities. Use:
 * {@code @Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.NoSandbox.class})};
 * then take an activity's shadow as {@code shadowOf((Activity) central)} (shadowOf(TabActivity) expects the fake).
 */
public final class RealTabs {
    /**
     * Holds only shadow classes and is never instantiated.
     */
    private RealTabs() {
    }

    /**
     * Nothing is overridden, so every TabHost method runs the platform code.
     */
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /** There is no SDK sandbox here; the platform would ask the package manager, which Robolectric doesn't serve. */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class NoSandbox {
        @Implementation
        public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // False makes every tab intent start as an ordinary activity.
            return false;
        }
    }

    /**
     * The initializer runs whenever a TabActivity shadow is made, before any tab starts. The
     * result is dropped; the call is made for its effect.
     */
    @Implements(TabActivity.class)
    public static class Activity extends ShadowActivity {
        {
            // a tab's activity is launched through ActivityThread, which asks its system context (left unset here)
            ActivityThread.currentActivityThread().getSystemContext();
        }
    }
}
