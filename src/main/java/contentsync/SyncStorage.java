/*
 * Gives callers the process-wide SyncDatabase, creating it from the app's sync file on first use
 * and reusing SyncDatabase.instance afterwards.
 */
package contentsync;

import android.content.Context;

import files.AppFiles;

import java.io.File;

public class SyncStorage {

    public SyncDatabase delegate;

    public SyncStorage(Context context){
        if (SyncDatabase.instance == null) {
            File file = AppFiles.getSyncFile();
            SyncDatabase.instance = new SyncDatabase(context, file);
        }

        if (SyncDatabase.instance == null) {
            throw new IllegalStateException("not initialized");
        } else {
            delegate = SyncDatabase.instance;
        }

    }

}
