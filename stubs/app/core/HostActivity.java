// Stand-in (compile only) for androidx ComponentActivity, used by BackgroundTask kind 3.
package app.core;

public class HostActivity {
}
