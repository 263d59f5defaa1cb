/*
 * Wraps a list of PriceInfo entries and answers price queries over it: the cheapest or dearest
 * entry for a currency, the entries for a payment method, and whether a free option exists. Every
 * query skips entries marked as test. Apart from the two that take a currency, every query looks
 * only at CURRENCY_TH entries. Queries return null when the list is null (isFree returns false),
 * while getAllPrice and parseToJson do not check for null.
 */
package com.melnevex.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PricesList {

	public static final int CURRENCY_TH = 0;
	public static final int CURRENCY_EN = 1;

	public static final String METHOD_WEBTH = "WEB_TH";
	public static final String METHOD_AIS = "AIS";
	public static final String METHOD_FREE = "FREE";

	/**
	 * These two methods count as paid options in the highest, lowest and combined-list queries.
	 */
	private static final String _method1 = METHOD_WEBTH;
	private static final String _method2 = METHOD_AIS;

	private List<PriceInfo> _listPriceInfo;

	/**
	 * The list is kept by reference, so later changes to it show up in every query.
	 */
	public PricesList(List<PriceInfo> priceList) {
		_listPriceInfo = priceList;
	}

	public List<PriceInfo> getAllPrice() {
		return _listPriceInfo;
	}

	public JSONArray parseToJson() throws JSONException {
		JSONArray jpricearray = new JSONArray();

		int count = _listPriceInfo.size();
		for (int i = 0; i < count; i++) {
			JSONObject jpriceInfo = _listPriceInfo.get(i).parseToJson();
			jpricearray.put(i, jpriceInfo);
		}

		return jpricearray;
	}

	/**
	 * Keeps the first matching entry and replaces it only when a later one is strictly dearer, so
	 * among equal prices the earliest wins. Only _method1 and _method2 entries of the given
	 * currency count.
	 */
	public PriceInfo getHigherPrice(int currency) {
		if (_listPriceInfo == null) {
			return null;
		}

		PriceInfo pricerchoose = null;
		PriceInfo priceInfo = null;
		int count = _listPriceInfo.size();

		for (int i = 0; i < count; i++) {
			priceInfo = _listPriceInfo.get(i);
			if (priceInfo.IsTest())
				continue;

			if (priceInfo.getCurrency() == currency) {
				if (priceInfo.getMethod().equals(_method1) || priceInfo.getMethod().equals(_method2)) {
					if (pricerchoose != null) {
						if (priceInfo.getPrice() > pricerchoose.getPrice()) {
							pricerchoose = _listPriceInfo.get(i);
						}
					} else {
						pricerchoose = _listPriceInfo.get(i);
					}
				}

			}
		}
		return pricerchoose;
	}

	/**
	 * Shortcut that asks for CURRENCY_TH.
	 */
	public PriceInfo getLowestPrice() {
		return getLowestPrice(CURRENCY_TH);
	}

	/**
	 * Mirrors getHigherPrice but uses a strict less-than test, so prices 30, 20, 20 select the
	 * first 20.
	 */
	public PriceInfo getLowestPrice(int currency) {
		if (_listPriceInfo == null) {
			return null;
		}

		PriceInfo pricechoose = null;
		PriceInfo priceInfo = null;
		int count = _listPriceInfo.size();

		for (int i = 0; i < count; i++) {
			priceInfo = _listPriceInfo.get(i);
			if (priceInfo.IsTest())
				continue;

			if (priceInfo.getCurrency() == currency) {

				if (priceInfo.getMethod().equals(_method1) || priceInfo.getMethod().equals(_method2)) {
					if (pricechoose != null) {
						if (priceInfo.getPrice() < pricechoose.getPrice()) {
							pricechoose = _listPriceInfo.get(i);
						}
					} else {
						pricechoose = _listPriceInfo.get(i);
					}
				}
			}
		}

		return pricechoose;
	}

	/**
	 * Collects non-test CURRENCY_TH entries of either paid method. A new entry goes to the front
	 * only when it is cheaper than the current front and is otherwise appended, so the front is
	 * always the cheapest. For prices 50, 30, 40 the list grows to [50], then [30, 50], then [30,
	 * 50, 40].
	 */
	public List<PriceInfo> getAllPriceByMethod() {
		if (_listPriceInfo == null) {
			return null;
		}

		PriceInfo priceInfo = null;
		int count = _listPriceInfo.size();
		ArrayList<PriceInfo> listChoose = new ArrayList<PriceInfo>();

		for (int i = 0; i < count; i++) {
			priceInfo = _listPriceInfo.get(i);
			if (priceInfo.IsTest())
				continue;

			if (priceInfo.getCurrency() == CURRENCY_TH) {
				if (priceInfo.getMethod().equals(_method1) || priceInfo.getMethod().equals(_method2)) {
					if (listChoose.size() > 0) {
						PriceInfo last = listChoose.get(0);
						if (last.getPrice() > priceInfo.getPrice()) {
							listChoose.add(0, priceInfo);
							continue;
						}
					}
					listChoose.add(priceInfo);
				}
			}
		}

		return listChoose;
	}

	/**
	 * Uses the same ordering as getAllPriceByMethod but matches the single method passed in.
	 */
	public List<PriceInfo> getListPriceByMethod(String method) {
		if (_listPriceInfo == null) {
			return null;
		}

		PriceInfo priceInfo = null;
		int count = _listPriceInfo.size();
		ArrayList<PriceInfo> listChoose = new ArrayList<PriceInfo>();

		for (int i = 0; i < count; i++) {
			priceInfo = _listPriceInfo.get(i);
			if (priceInfo.IsTest())
				continue;

			if (priceInfo.getCurrency() == CURRENCY_TH) {
				if (priceInfo.getMethod().equals(method)) {
					if (listChoose.size() > 0) {
						PriceInfo last = listChoose.get(0);
						if (last.getPrice() > priceInfo.getPrice()) {
							listChoose.add(0, priceInfo);
							continue;
						}
					}
					listChoose.add(priceInfo);
				}
			}
		}
		return listChoose;
	}

	/**
	 * Returns the first non-test CURRENCY_TH entry with that method in list order, or null when
	 * none matches.
	 */
	public PriceInfo getPriceByMethod(String method) {
		if (_listPriceInfo == null) {
			return null;
		}

		int count = _listPriceInfo.size();

		for (int i = 0; i < count; i++) {
			PriceInfo priceInfo = _listPriceInfo.get(i);
			if (priceInfo.IsTest())
				continue;

			if (priceInfo.getCurrency() == CURRENCY_TH) {
				if (priceInfo.getMethod().equals(method)) {
					return priceInfo;
				}
			}
		}

		return null;
	}

	/**
	 * Returns true as soon as any non-test CURRENCY_TH entry uses METHOD_FREE.
	 */
	public boolean isFree() {
		if (_listPriceInfo == null) {
			return false;
		}
		int count = _listPriceInfo.size();
		for (int i = 0; i < count; i++) {
			PriceInfo price = _listPriceInfo.get(i);
			if (price.IsTest())
				continue;

			if (price.IsTest())
				continue;
			if (price.getCurrency() == CURRENCY_TH) {
				if (price.getMethod().equals(PricesList.METHOD_FREE)) {
					return true;
				}
			}
		}
		return false;

	}

}
