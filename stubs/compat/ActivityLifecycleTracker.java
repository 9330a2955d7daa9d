// Stand-in (compile only) for androidx ActivityRecreator's lifecycle tracker, used by TaskRunner kinds 9, 10.
package compat;

import android.app.Application;

public abstract class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public Object currentlyRecreatingToken;
}
