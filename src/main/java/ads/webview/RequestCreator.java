/*
 * Writes and reads RequestEntry through a Parcel. A Parcel holds values in sequence with no names,
 * so writeEntry and createFromParcel must keep the same field order.
 */
package ads.webview;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestCreator implements Parcelable.Creator<RequestEntry> {
    // Field order: schema version, name, params, origin, timestamp.
    public static void writeEntry(RequestEntry entry, Parcel out, int flags) {
        out.writeInt(entry.schemaVersion);
        out.writeString(entry.name);
        // Only the ParamSet's inner map is written; reading wraps it in a new ParamSet.
        out.writeMap(entry.params.values);
        out.writeString(entry.origin);
        out.writeLong(entry.timestamp);
    }

    @Override
    public RequestEntry createFromParcel(Parcel in) {
        // Java evaluates arguments left to right, so the reads run int, string, map, string, long,
        // the order writeEntry used.
        return new RequestEntry(in.readInt(), in.readString(), new ParamSet(in.readHashMap(null)),
                in.readString(), in.readLong());
    }

    @Override
    public RequestEntry[] newArray(int size) {
        return new RequestEntry[size];
    }
}
