/*
 * Holds sync settings in one Bundle, which is loaded from a file on construction and saved whole
 * by write(). The file's bytes are a marshalled Parcel holding that Bundle, so loading and writing
 * must stay symmetric. Request lists handed out by requests() live inside the Bundle, so changes
 * to them reach the file only on the next write().
 */
package contentsync;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Set;

import app.multiapp.Logger;

/**
 * The sync settings, kept in the sync file and read back when an instance loads it. Each setting
 * is one entry of a Bundle, keyed "kind/user/authority/account"; periodic and pending requests are
 * lists under "periodic/user" and "pending/user".
 */
public class SyncDatabase {
    public static SyncDatabase instance;

    public final Context context;
    public final File file;
    public final Bundle settings;

    public SyncDatabase(Context context, File file) {
        this.context = context;
        this.file = file;
        Bundle loaded = null;
        if (file.exists()) {
            Parcel parcel = Parcel.obtain();
            try {
                byte[] bytes = Files.readAllBytes(file.toPath());
                parcel.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the position at the end; without this rewind readBundle would
                // find no data.
                parcel.setDataPosition(0);
                // The class loader lets the parcelables stored in the Bundle, such as
                // SyncRequestInfo lists, be unparcelled.
                loaded = parcel.readBundle(SyncDatabase.class.getClassLoader());
            } catch (IOException e) {
                Logger.error("SyncDatabase", "cannot read " + file + ": " + e);
            } finally {
                parcel.recycle();
            }
        }
        // A missing or unreadable file starts from empty settings rather than failing
        // construction.
        settings = loaded != null ? loaded : new Bundle();
    }

    public synchronized void write() {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(settings);
            // The whole file is replaced each time; an IOException is only logged, and the
            // in-memory settings stay as they were.
            Files.write(file.toPath(), parcel.marshall());
        } catch (IOException e) {
            Logger.error("SyncDatabase", "cannot write " + file + ": " + e);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The request list under that key, made empty where there is none.
     */
    public synchronized ArrayList<SyncRequestInfo> requests(String key) {
        ArrayList<SyncRequestInfo> requests = settings.getParcelableArrayList(key);
        if (requests == null) {
            requests = new ArrayList<>();
            settings.putParcelableArrayList(key, requests);
        }
        return requests;
    }

    /**
     * Drops the settings and requests of every authority but those given.
     */
    public synchronized void keepAuthorities(Set<String> authorities) {
        // Iterates over a copy of the keys because settings.remove changes the key set.
        for (String key : new ArrayList<>(settings.keySet())) {
            // With a limit of 4, an account that contains '/' stays whole in parts[3]. For
            // example, "periodic/0" gives 2 parts, and "enabled/0/notes/acct" gives the authority
            // "notes". Keys of 3 parts, and 2-part keys of other kinds, are left alone.
            String[] parts = key.split("/", 4);
            if (parts.length == 2 && (parts[0].equals("periodic") || parts[0].equals("pending"))) {
                requests(key).removeIf(request -> !authorities.contains(request.authority));
            } else if (parts.length == 4 && !authorities.contains(parts[2])) {
                settings.remove(key);
            }
        }
        // Written even when nothing was removed.
        write();
    }
}
