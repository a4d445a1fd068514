/*
 * Mutable pair of a city's display name and its index letter, filled from the name and letter
 * fields of city.json; CityListAdapter compares the letters of adjacent rows to place headers.
 */
package com.tallarel.user.home.city;

/**
 * 城市列表的一项: 城市名和拼音首字母
 */
public class CityModel {
    private String mCityName;
    private String mFirstName;

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        this.mCityName = cityName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }
}
