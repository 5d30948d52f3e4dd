/*
 * Identifies a sync adapter by owning uid, account, type string and timestamp, and carries it
 * across Binder as a Parcelable. The Parcel constructor and writeToParcel must keep the same field
 * order (uid, account, type, timestamp), or unparceled keys get shifted values. The copy
 * constructor builds a fresh Account from the other key's name and type instead of sharing that
 * object.
 */
package contentsync;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.u39fperationCompat;

public class SyncAdapterKey implements Parcelable {

    static {
        u39fperationCompat.init0(233);
    }

    public final int uid;

    public final String type;

    public final Account account;

    public final long timestamp;

    /**
     * An account whose name is not a real account's; getSyncAdapterTypesForUser pairs this name
     * with each adapter's own account type.
     */
    public static final Account PLACEHOLDER_ACCOUNT =
            new Account("*****", "*****");


    public SyncAdapterKey(int uid, Account account, String type,long time) {
        this.uid = uid;
        this.account = account;
        this.type = type;
        this.timestamp = time;
    }

    public SyncAdapterKey(SyncAdapterKey other) {
        this.uid = other.uid;
        this.account = new Account(other.account.name,other.account.type);
        this.type = other.type;
        this.timestamp = other.timestamp;
    }

    public SyncAdapterKey(Parcel in) {
        this.uid = in.readInt();
        this.account = in.readParcelable(Account.class.getClassLoader());
        this.type = in.readString();
        this.timestamp = in.readLong();
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(uid);
        out.writeParcelable(account, flags);
        out.writeString(type);
        out.writeLong(timestamp);
    }


    final public static Creator<SyncAdapterKey> CREATOR = new Creator() {

        static {
            u39fperationCompat.init0(99);
        }

        public Object createFromParcel(Parcel in) {
            return new SyncAdapterKey(in);
        }

        public Object[] newArray(int size) {
            return new SyncAdapterKey[size];
        }
    };

}
