/*
 * Holds one named request as an immutable parcelable record: its origin, parameter set, timestamp
 * and schema version. RequestCreator serves as the CREATOR and also performs the writing.
 */
package ads.webview;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class RequestEntry
        extends AbstractSafeParcelable {
    public static final Parcelable.Creator<RequestEntry> CREATOR = new RequestCreator();
    public final String name;
    public final ParamSet params;
    public final String origin;
    public final int schemaVersion;
    public final long timestamp;

    /**
     * Takes the schema version explicitly. Because it is package-private, only code in ads.webview
     * can set a version other than 1.
     */
    RequestEntry(int schemaVersion, String name, ParamSet params, String origin, long timestamp) {
        this.schemaVersion = schemaVersion;
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timestamp = timestamp;
    }

    /**
     * Entries built through this public constructor always get schema version 1.
     */
    public RequestEntry(String name, ParamSet params, String origin, long timestamp) {
        this.schemaVersion = 1;
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // A null params is rendered as "null" instead of throwing.
        return "origin=" + this.origin + ",name=" + this.name + ",params=" + this.params;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writing goes through RequestCreator, the same class that CREATOR uses to read entries
        // back, so the parcel layout is defined in one place.
        RequestCreator.writeEntry(this, out, flags);
    }
}
