/*
 * Describes one parse: the path, whether it is a single APK file or a folder, and whether
 * registered parser callbacks run.
 */
package app.packages;

/**
 * What to parse: an APK file, or the folder that holds it.
 */
public class ParseRequest {
    public final String path;
    public final boolean isFile;
    public final boolean useCallbacks;

    public ParseRequest(String path, boolean isFile, boolean useCallbacks) {
        this.path = path;
        this.isFile = isFile;
        this.useCallbacks = useCallbacks;
    }
}
