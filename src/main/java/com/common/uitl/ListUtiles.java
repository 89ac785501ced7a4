/*
 * Null-tolerant ArrayList helpers: a null list counts as empty with size zero, so callers can skip
 * separate null checks.
 */
package com.common.uitl;

import java.util.ArrayList;

public class ListUtiles {
	public ListUtiles() {
	}
/**
 * 判断List是否为空
 * @param paramArrayList
 */
	public static boolean isEmpty(ArrayList paramArrayList) {
		if ((paramArrayList == null) || (paramArrayList.isEmpty())) {
			return true;
		} else {
			return false;
		}
	}
/**
 * 判断两个list是否为空
 * @param paramList1
 * @param paramList2
 */
	public static boolean isAllEmpty(ArrayList paramList1, ArrayList paramList2) {
		// True only when both lists are null or empty; one non-empty list gives false.
		return (isEmpty(paramList1) && isEmpty(paramList2));
	}
/**
 * 求ArrayList大小
 * @param paramArrayList
 */
	public static int getListSize(ArrayList paramArrayList) {
		if (paramArrayList == null) {
			return 0;
		} else {
			return paramArrayList.size();
		}
	}
}
