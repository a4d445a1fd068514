/*
 * Builds province, city and district lists once, in the constructor, from a bundled text asset.
 * Each line with at least three whitespace-separated fields adds its first field as a province,
 * the second as a city under that province and the third as a district under that city. Lists keep
 * first-seen order without duplicates, and the getters hand out copies, so callers cannot change
 * the stored lists.
 */
package com.tallarel.user.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省/市/区查询, 数据来自assets/address.txt(每行"省 市 区")
 */
public class AddressQuery {
    private static final String ADDRESS_FILE = "address.txt";
    private List<String> mProvinces = new ArrayList<>();
    private Map<String, List<String>> mCities = new LinkedHashMap<>();
    private Map<String, List<String>> mDistricts = new LinkedHashMap<>();

    public AddressQuery(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ADDRESS_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A blank line gives one empty part and is skipped; a line with four fields uses
                // only the first three.
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 3) {
                    continue;
                }
                addOnce(mProvinces, parts[0]);
                addOnce(listOf(mCities, parts[0]), parts[1]);
                // Districts are keyed by city name alone, so same-named cities in different
                // provinces share one list.
                addOnce(listOf(mDistricts, parts[1]), parts[2]);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<String> getProvinceList() {
        return new ArrayList<>(mProvinces);
    }

    public List<String> getCityList(String province) {
        // An unknown name adds an empty list to the map and yields an empty copy.
        return new ArrayList<>(listOf(mCities, province));
    }

    public List<String> getDistrictList(String city) {
        return new ArrayList<>(listOf(mDistricts, city));
    }

    private static List<String> listOf(Map<String, List<String>> map, String key) {
        List<String> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    private static void addOnce(List<String> list, String name) {
        if (!list.contains(name)) {
            list.add(name);
        }
    }
}
