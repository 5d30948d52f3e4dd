package contentsync;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.u39fperationCompat;

/**
 * Parcelable form of a sync request: account, authority, extras, period and flex time.
 */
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
        // The provider argument is stored as authority.
        this.authority = provider;
        // The extras are copied into a new Bundle, so later changes to the caller's Bundle do not
        // show up here. Bundle's copy constructor is shallow, so nested values are still shared.
        this.extras = new Bundle(extras);
        this.period = pollFrequency;
        this.flexTime = flex;
    }


    /**
     * Fields are read in this order: account, authority, extras, period, flexTime. writeToParcel
     * must write them in exactly the same order.
     */
    private SyncRequestInfo(Parcel in) {
        this.account = in.readParcelable(null);
        this.authority = in.readString();
        this.extras = in.readBundle();
        this.period = in.readLong();
        this.flexTime = in.readLong();
    }

    native public String toString();

    native public int describeContents();

    native public boolean equals(Object o);

    native public void writeToParcel(Parcel out, int flags);


    final public static Creator<SyncRequestInfo> CREATOR = new Creator() {

        static {
            u39fperationCompat.init0(202);
        }

        native public Object createFromParcel(Parcel in);


        public native Object[] newArray(int size);
    };
}
