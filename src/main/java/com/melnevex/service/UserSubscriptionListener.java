/*
 * Callback interface that receives a list of user subscriptions in responseUserSubscription.
 */
package com.melnevex.service;

import com.melnevex.data.UserSubscriptionInfo;

import java.util.List;

public interface UserSubscriptionListener {
	public void responseUserSubscription(List<UserSubscriptionInfo> listSubscription);
}
