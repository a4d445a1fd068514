package com.tallarel.user.home.city;

import java.util.Comparator;

/**
 * 用于对象CityModel按照拼音进行升序排列
 */

public class PinyinComparator implements Comparator<CityModel> {

	/**
	 * Equal first names are equal; otherwise "@" always sorts before everything and "#" after
	 * everything, and other first names compare as plain strings.
	 */
	public int compare(CityModel o1, CityModel o2) {
		if (o1.getFirstName().equals(o2.getFirstName())) {
			return 0;
		} else if (o1.getFirstName().equals("@")
				|| o2.getFirstName().equals("#")) {
			return -1;
		} else if (o1.getFirstName().equals("#")
				|| o2.getFirstName().equals("@")) {
			return 1;
		} else {
			return o1.getFirstName().compareTo(o2.getFirstName());
		}
	}
}
