/*
 * Carries lists of whiteboard items, grouped by an integer page number, across a Parcel.
 * writeToParcel flattens the map as the entry count, then for each entry its key, its list length
 * and each element. The private Parcel constructor reads these back in that order into a fresh
 * HashMap.
 */
package com.norsanix.android.parcels.session;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllWhiteboardDataParcel implements Parcelable {

    public HashMap<Integer, List<WhiteboardParcel>> map;

    public AllWhiteboardDataParcel() {
        map = new HashMap<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: the map {2: [a, b]} is written as 1, 2, 2, a, b. HashMap iteration order may
        // differ after reading, but each key keeps its list in element order.
        dest.writeInt(map.size());
        for (Map.Entry<Integer, List<WhiteboardParcel>> pair : map.entrySet()) {
            dest.writeInt(pair.getKey());
            List<WhiteboardParcel> val = pair.getValue();
            dest.writeInt(val.size());
            for (WhiteboardParcel boardParcel : val) {
                dest.writeParcelable(boardParcel, 0);
            }
        }
    }

    private AllWhiteboardDataParcel(Parcel in) {
        map = new HashMap<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            int pageNo = in.readInt();
            int num = in.readInt();
            List<WhiteboardParcel> list = new ArrayList<>(num);
            for (int k = 0; k < num; k++){
                list.add((WhiteboardParcel) in.readParcelable(WhiteboardParcel.class.getClassLoader()));
            }
            map.put(pageNo, list);
        }
    }

    public static final Parcelable.Creator<AllWhiteboardDataParcel> CREATOR = new Parcelable.Creator<AllWhiteboardDataParcel>() {
        public AllWhiteboardDataParcel createFromParcel(Parcel in) {
            return new AllWhiteboardDataParcel(in);
        }

        public AllWhiteboardDataParcel[] newArray(int size) {
            return new AllWhiteboardDataParcel[size];
        }
    };

}
