/*
 * Carries a list of items together with an Action tag that says what kind of change the list
 * describes.
 */
package com.melnevex.service;

import java.util.List;

public class UpdateKind <E>{
	
	public enum Action {
		Add,
		Update,
		Delete,
		UpDateResult
	}
	
	private List<E> _listInfo;
	private Action	_action;
	
	public UpdateKind(List<E> listInfo,Action action) {
		_listInfo = listInfo;
		_action  = action;
	}
	
	public Action getAction() {
		return _action;
	}
	
	public List<E> getListItem(){
		return _listInfo;
	}
	

}
