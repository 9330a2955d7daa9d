/*
 * Single shared holder that hands out one TaskRegistry for the whole process.
 */
package app.download;

public final class RegistryHolder {
    public static final RegistryHolder instance = new RegistryHolder();
    private final TaskRegistry registry = new TaskRegistry();

    public TaskRegistry get() {
        return registry;
    }
}
