/*
 * Callback through which a category list reports that an item was picked.
 */
package com.melnevex.ui;

public interface ShopCategoryListener {

	public void itemSelected();

}
