/*
 * Builds the path of a file named sync_settings.xml in the host application's files directory;
 * nothing is created or read here.
 */
package files;

import android.app.ActivityThread;

import java.io.File;

/**
 * The engine's own files, in the host app's files folder.
 */
public class AppFiles {
    public static File getSyncFile() {
        return new File(ActivityThread.currentApplication().getFilesDir(), "sync_settings.xml");
    }
}
