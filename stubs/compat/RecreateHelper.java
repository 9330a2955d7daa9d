// Stand-in (compile only) for androidx ActivityRecreator's reflected methods, used by TaskRunner kind 11.
package compat;

import java.lang.reflect.Method;

public final class RecreateHelper {
    public static Method performStopActivity3ParamsMethod, performStopActivity2ParamsMethod;
}
