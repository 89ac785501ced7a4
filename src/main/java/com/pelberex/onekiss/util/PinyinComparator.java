/*
 * Orders metro stations by their sort letters and places every "#" entry after the lettered ones.
 */
package com.pelberex.onekiss.util;

import com.pelberex.onekiss.bean.MetroStationBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<MetroStationBean> {

	public int compare(MetroStationBean o1, MetroStationBean o2) {
		// Equal "#" entries compare as 0, and a "#" on either side sorts after any other value.
		if (o2.getSortLetters().equals("#")) {
			return o1.getSortLetters().equals("#") ? 0 : -1;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
