/*
 * Snapshot of an unlock taken at the moment it happens: user, token, bike, status, lock battery
 * and position. It is stored until the unlock is reported, then read back through the getters.
 */
package ui.modes;

/**
 * 开锁信息的本地储存
 * <p>
 * Kept with Gson in SharedPreferences until the unlock is reported, so the field names are the
 * stored keys. lon and lat are kept as strings, as unlockAfter sends them.
 */

public class UnlockSave2 {

    private String token;
    private int userid;
    private int errorcode;
    private int status;
    private String bikenumber;
    private String lon;
    private String lat;
    private int lockelectricity;

    /**
     * Every field comes in through this constructor and none has a setter, so a changed status
     * means a new object. Renaming a field changes its stored key, and records saved before the
     * rename no longer fill that field.
     */
    public UnlockSave2(String token, int userid, int errorcode, int status, String bikenumber,
                       String lon, String lat, int lockelectricity) {
        this.token = token;
        this.userid = userid;
        this.errorcode = errorcode;
        this.status = status;
        this.bikenumber = bikenumber;
        this.lon = lon;
        this.lat = lat;
        this.lockelectricity = lockelectricity;
    }

    public String getToken() {
        return token;
    }

    public int getUserid() {
        return userid;
    }

    public int getStatus() {
        return status;
    }

    public String getBikenumber() {
        return bikenumber;
    }

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    public int getLockelectricity() {
        return lockelectricity;
    }

}
