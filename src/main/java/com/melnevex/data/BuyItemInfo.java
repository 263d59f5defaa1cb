/*
 * Pairs a subscription with its price so the two travel as one value; the constructor sets both,
 * and no member changes them afterwards.
 */
package com.melnevex.data;

public class BuyItemInfo {
	private SubscriptionInfo _subscriptionInfo;
	private PriceInfo _priceInfo;
	
	public BuyItemInfo(SubscriptionInfo subscriptionInfo, PriceInfo priceInfo) {
		_subscriptionInfo = subscriptionInfo;
		_priceInfo = priceInfo;
	}
	
	public SubscriptionInfo getSubscription() {
		return _subscriptionInfo;
	}
	
	public PriceInfo getPriceInfo() {
		return _priceInfo;
	}
}
