package com.melnevex.service;

/**
 * A kind of data of a user: takeSnapShot gives what is stored on this device, and the request
 * from newUpdatingRequest brings it up to date from the service.
 */
public abstract class ObDomain<E> {

	public ObDomainSnapshot<E> takeSnapShot() {
		return takeSnapshotCore();
	}

	protected abstract ObDomainSnapshot<E> takeSnapshotCore();

	public ObDomainRequestContext<E> newUpdatingRequest(ObDomainSnapshot<E> snapshot) {
		return null;
	}
}
