/*
 * Sorts lists in place with Collections.sort, which is stable, so elements that compare equal keep
 * their input order. Each method orders one kind of list by one field: ascending end timestamp,
 * ascending numeric seconds, newest date first, or case-insensitive text.
 */
package com.ellebex.net.utils;

import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.BinaryOption;
import com.ellebex.net.datamng.Country;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.TypeVal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class is an utility class for sorting data lists.<br>
 * The functions sort the data by all kind of parameters such as Date, Name, Type etc.
 */
public final class SortingUtils {

	/**
	 * Orders by endDateTimestamp ascending, using comparisons rather than subtraction so large
	 * differences cannot overflow; for example, 100 against 200 returns -1, so 100 comes first.
	 */
	public static void sortBinaryOptionByEndDate(ArrayList<BinaryOption> binaryOptionsList) {
		Collections.sort(binaryOptionsList, new Comparator<BinaryOption>() {
			@Override
			public int compare(BinaryOption binaryOption1, BinaryOption binaryOption2) {
				return binaryOption1.endDateTimestamp > binaryOption2.endDateTimestamp
						? 1 : (binaryOption1.endDateTimestamp == binaryOption2.endDateTimestamp) ? 0 : -1;
			}
		});
	}

	
	/**
	 * Each string is parsed as an int on every comparison, so "5" sorts before "30", where plain
	 * string order would put "30" first. An entry that is not a number throws
	 * NumberFormatException.
	 */
	public static void sortSixtySecondExpiryTimes(ArrayList<String> sixtySecondsExpiriesSecondsList) {
		Collections.sort(sixtySecondsExpiriesSecondsList, new Comparator<String>() {
			@Override
			public int compare(String timeInSeconds1, String timeInSeconds2) {
				int intTimeInSeconds1 = Integer.valueOf(timeInSeconds1).intValue();
				int intTimeInSeconds2 = Integer.valueOf(timeInSeconds2).intValue();
				return (intTimeInSeconds1 > intTimeInSeconds2)
						? 1 : (intTimeInSeconds1 == intTimeInSeconds2) ? 0 : -1;
			}
		});
	}


	/**
	 * The reversed comparison puts the newest first: p1 at 2000 and p2 at 1000 return -1, so p1
	 * comes first. A null dateMillis throws NullPointerException when longValue() is called on it.
	 */
	public static void sortPositionsByDate(ArrayList<Position> listOfpositions) {
		Collections.sort(listOfpositions, new Comparator<Position>() {
			@Override
			public int compare(Position p1, Position p2) {
				return p1.dateMillis.longValue()>p2.dateMillis.longValue() ? -1 : p1.dateMillis.longValue()==p2.dateMillis.longValue() ? 0 : 1;
			}
		});
	}


	/**
	 * compareToIgnoreCase makes "albania" and "Albania" equal, so they keep their input order.
	 */
	public static void sortCountries(ArrayList<Country> countriesList) {
		Collections.sort(countriesList, new Comparator<Country>() {
			@Override
			public int compare(Country country1, Country country2) {
				return country1.name.compareToIgnoreCase(country2.name);
			}
		});
	}


	public static void sortAssetsTypes(ArrayList<TypeVal> assetTypeList) {
		Collections.sort(assetTypeList, new Comparator<TypeVal>() {
			@Override
			public int compare(TypeVal typeVal1, TypeVal typeVal2) {
				return typeVal1.type.compareToIgnoreCase(typeVal2.type);
			}
		});
	}


	/**
	 * Every element is cast to String, so any element of another type throws ClassCastException
	 * during the sort.
	 */
	public static void sortTypesForView(List<Object> assetClassesListForView) {
		Collections.sort(assetClassesListForView, new Comparator<Object>() {
			@Override
			public int compare(Object arg0, Object arg1) {
				return ((String)arg0).compareToIgnoreCase((String)arg1);
			}
		});	
	}


	public static void sortAssetsByName(ArrayList<Asset> assetList) {
		Collections.sort(assetList, new Comparator<Asset>() {
			@Override
			public int compare(Asset asset1, Asset asset2) {
				return asset1.name.compareToIgnoreCase(asset2.name);
			}
		});		
	}
}
