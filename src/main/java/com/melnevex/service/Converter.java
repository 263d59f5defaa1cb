/*
 * Declares the contract that turns a JSON string into one value of type E or throws
 * JsonConvertException.
 */
package com.melnevex.service;

public abstract class Converter<E>{
    abstract E parse(String json) throws JsonConvertException;
}
