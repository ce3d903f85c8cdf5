/*
 * Callback type with one method that takes an int operation ID and returns a boolean.
 */
package com.peldara.library.mxci;

public interface OperationListener {

	/**
	 * The neci Device casts the listeners it receives to this type, so those listeners must
	 * implement it.
	 */
	boolean operating(int operationID);

}
