/*
 * Holds one stored sync request (account, authority, extras, period and flex time) and moves it
 * across Binder as a Parcelable. SyncContentService keeps these in request lists and finds and
 * removes them by value, so equals compares every field, including each extra.
 */
package contentsync;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.u39fperationCompat;

import java.util.Objects;

public class SyncRequestInfo implements Parcelable  {

    static {
        u39fperationCompat.init0(232);
    }

    public final String authority;

    public final Account account;

    public final Bundle extras;

    public  final long period;

    public  final long flexTime;

    public SyncRequestInfo(Account account, String provider, Bundle extras, long pollFrequency, long flex) {
        this.account = account;
        this.authority = provider;
        // Copies the extras into a new Bundle, so later puts or removes on the caller's bundle do
        // not change the stored request.
        this.extras = new Bundle(extras);
        this.period = pollFrequency;
        this.flexTime = flex;
    }


    private SyncRequestInfo(Parcel in) {
        // Reads in the same order that writeToParcel writes: account, authority, extras, period,
        // flex time.
        this.account = in.readParcelable(null);
        this.authority = in.readString();
        this.extras = in.readBundle();
        this.period = in.readLong();
        this.flexTime = in.readLong();
    }

    public String toString() {
        return "SyncRequestInfo{" + account + ", " + authority + ", period " + period + ", flex " + flexTime + ", " + extras + "}";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Equal account, authority, period, flex time and extras, compared value by value.
     */
    public boolean equals(Object o) {
        if (!(o instanceof SyncRequestInfo)) {
            return false;
        }
        SyncRequestInfo other = (SyncRequestInfo) o;
        if (!Objects.equals(account, other.account) || !Objects.equals(authority, other.authority)
                || period != other.period || flexTime != other.flexTime || !extras.keySet().equals(other.extras.keySet())) {
            return false;
        }
        for (String key : extras.keySet()) {
            if (!Objects.equals(extras.get(key), other.extras.get(key))) {
                return false;
            }
        }
        return true;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(account, flags);
        out.writeString(authority);
        out.writeBundle(extras);
        out.writeLong(period);
        out.writeLong(flexTime);
    }


    final public static Creator<SyncRequestInfo> CREATOR = new Creator() {

        static {
            u39fperationCompat.init0(202);
        }

        public Object createFromParcel(Parcel in) {
            return new SyncRequestInfo(in);
        }


        public Object[] newArray(int size) {
            return new SyncRequestInfo[size];
        }
    };
}
