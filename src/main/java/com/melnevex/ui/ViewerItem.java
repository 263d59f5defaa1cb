/*
 * Declares an empty class with no fields or methods.
 */
package com.melnevex.ui;

public class ViewerItem {
}
