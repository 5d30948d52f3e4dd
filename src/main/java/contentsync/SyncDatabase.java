package contentsync;

import android.content.Context;

import java.io.File;

/**
 * The sync settings, kept in the sync file.
 */
public class SyncDatabase {
    public static SyncDatabase instance;

    public final Context context;
    public final File file;

    public SyncDatabase(Context context, File file) {
        this.context = context;
        this.file = file;
    }
}
