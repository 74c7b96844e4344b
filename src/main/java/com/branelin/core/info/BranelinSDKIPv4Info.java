/*
 * Reads an IP lookup result from a JSONObject into immutable string fields, with matching getters
 * and a toString for logging.
 */
package com.branelin.core.info;

import com.IPublic;

import org.json.JSONObject;

public class BranelinSDKIPv4Info implements IPublic {
    private final String ip;
    private final String country;
    private final String countryCode;
    private final String countryChinese;
    private final String region;
    private final String city;
    private final String isp;

    /**
     * The object must be non-null. Each key is read with optString, so a missing key becomes an
     * empty string rather than null. A non-string value is stored as its string form; for example,
     * a numeric "ip" of 5 becomes "5".
     */
    public BranelinSDKIPv4Info(JSONObject jsonObject) {
        ip = jsonObject.optString("ip");
        country = jsonObject.optString("country");
        countryCode = jsonObject.optString("countryCode");
        countryChinese = jsonObject.optString("countryChinese");
        region = jsonObject.optString("region");
        city = jsonObject.optString("city");
        isp = jsonObject.optString("isp");
    }

    public String getIp() {
        return ip;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryChinese() {
        return countryChinese;
    }

    public String getRegion() {
        return region;
    }

    public String getCity() {
        return city;
    }

    public String getIsp() {
        return isp;
    }

    @Override
    public String toString() {
        return "BranelinSDKIPv4Info{" +
                "ip='" + ip + '\'' +
                ", country='" + country + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", countryChinese='" + countryChinese + '\'' +
                ", region='" + region + '\'' +
                ", city='" + city + '\'' +
                ", isp='" + isp + '\'' +
                '}';
    }
}
