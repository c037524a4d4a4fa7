/*
 * Holds a place as state, city and country names plus longitude and latitude kept as decimal
 * strings, and moves it through parcels after BaseInfo's part. Setters and the five-argument
 * constructor turn doubles into strings with String.valueOf; the getters parse them back, giving 0
 * when the text is empty.
 */
package com.elvirio.studio.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvirio.studio.library.utils.StringUtils;

/**
 * 用户位置信息表
 */
public class LocationInfo extends BaseInfo {
    public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }
        
        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };
    
    protected String stateName;
    protected String cityName;
    protected String countryName;
    protected String longitude;
    protected String latitude;
    
    public LocationInfo() {
    }
    
    /**
     * Takes state before city; the three-argument constructor below takes city first, so switching
     * between them needs the arguments reordered.
     */
    public LocationInfo(String stateName, String cityName, String countryName, double longitude, double
            latitude) {
        this.stateName = stateName;
        this.cityName = cityName;
        this.countryName = countryName;
        this.longitude = String.valueOf(longitude);
        this.latitude = String.valueOf(latitude);
    }
    
    /**
     * Sets no coordinates, so both coordinate fields stay null.
     */
    public LocationInfo(String cityName, String stateName, String countryName) {
        this.cityName = cityName;
        this.stateName = stateName;
        this.countryName = countryName;
    }
    
    /**
     * Reads in the order writeToParcel writes: base part, then state, city, country, longitude,
     * latitude.
     */
    public LocationInfo(Parcel in) {
        super(in);
        stateName = in.readString();
        cityName = in.readString();
        countryName = in.readString();
        longitude = in.readString();
        latitude = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(stateName);
        dest.writeString(cityName);
        dest.writeString(countryName);
        dest.writeString(longitude);
        dest.writeString(latitude);
    }
    
    public String getCityName() {
        return cityName;
    }
    
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
    
    public String getStateName() {
        return stateName;
    }
    
    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
    
    public String getCountryName() {
        return countryName;
    }
    
    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
    
    /**
     * Example: setLongitude(12.5) stores "12.5" and this returns 12.5. When StringUtils.isEmpty
     * reports the text empty, 0 is returned; text that is not a number makes Double.parseDouble
     * throw NumberFormatException.
     */
    public double getLongitude() {
        if (StringUtils.isEmpty(longitude)) {
            return 0;
        }
        return Double.parseDouble(longitude);
    }
    
    public void setLongitude(double longitude) {
        this.longitude = String.valueOf(longitude);
    }
    
    /**
     * Same rule as getLongitude: empty text gives 0, otherwise the stored string is parsed.
     */
    public double getLatitude() {
        if (StringUtils.isEmpty(latitude)) {
            return 0;
        }
        return Double.parseDouble(latitude);
    }
    
    public void setLatitude(double latitude) {
        this.latitude = String.valueOf(latitude);
    }
    
    @Override
    public String toString() {
        // Prints country, state, city, then latitude:longitude as stored strings; unset fields
        // appear as the word null.
        return countryName + ", " + stateName + ", " + cityName + ", " + latitude + ":" + longitude;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
}
