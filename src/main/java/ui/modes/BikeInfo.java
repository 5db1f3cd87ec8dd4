/*
 * Read-only description of the user's current bike. writeToParcel copies it field by field into a
 * Parcel, and CREATOR rebuilds it from the values in the same order.
 */
package ui.modes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户当前预约或使用中的车辆信息
 * <p>
 * Parcelable because it is handed to MainActivity in a Bundle after login.
 */

public class BikeInfo implements Parcelable {

    /**
     * 1 bicycle, 2 e-bike, 3 and 4 the same kinds taken at a station.
     */
    private int type;
    /**
     * mac and bikenumber may be null; writeString and readString carry a null through unchanged.
     */
    private String mac;
    private String bikenumber;
    /**
     * Start of the reservation or ride in milliseconds, so it is a long.
     */
    private long starttime;
    private double lon;
    private double lat;
    /**
     * 1 means the bike cannot be parked temporarily.
     */
    private int istop;

    public int getType() {
        return type;
    }

    public String getMac() {
        return mac;
    }

    public String getBikenumber() {
        return bikenumber;
    }

    public long getStarttime() {
        return starttime;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public int getIstop() {
        return istop;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: a field that is added, removed or moved must change
        // createFromParcel in the same way, or every later value is read from the wrong place.
        dest.writeInt(type);
        dest.writeString(mac);
        dest.writeString(bikenumber);
        dest.writeLong(starttime);
        dest.writeDouble(lon);
        dest.writeDouble(lat);
        dest.writeInt(istop);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild a BikeInfo from a Bundle, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<BikeInfo> CREATOR = new Creator<BikeInfo>() {
        @Override
        public BikeInfo createFromParcel(Parcel source) {
            // Read back in the order writeToParcel wrote.
            BikeInfo bikeInfo = new BikeInfo();
            bikeInfo.type = source.readInt();
            bikeInfo.mac = source.readString();
            bikeInfo.bikenumber = source.readString();
            bikeInfo.starttime = source.readLong();
            bikeInfo.lon = source.readDouble();
            bikeInfo.lat = source.readDouble();
            bikeInfo.istop = source.readInt();
            return bikeInfo;
        }

        @Override
        public BikeInfo[] newArray(int size) {
            return new BikeInfo[size];
        }
    };

}
