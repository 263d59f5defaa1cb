/*
 * A request listener that also hears about single updated items and about progress in percent.
 */
package com.melnevex.service;

public interface ObDomainUpdateRequestListener<E> extends ObRequestListener<E> {

	void requestitemDidUpdate(E listInfo, UpdateKind.Action action);

	void updateProgressValue(int percent);
}
