/*
 * Declares an empty public class with no fields or methods.
 */
package com.melnevex.service;

public class ObjectResultJsonConverter {
}
