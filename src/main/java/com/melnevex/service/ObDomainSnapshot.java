package com.melnevex.service;

/**
 * Holds the very object it was given: callers may change the list in place.
 */
public class ObDomainSnapshot<E> {
	private E _infolist;

	public ObDomainSnapshot(E infolist) {
		_infolist = infolist;
	}

	public E getInfolist() {
		return _infolist;
	}
}
