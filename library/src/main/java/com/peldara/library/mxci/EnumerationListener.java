/*
 * Callback type with one method that takes a Device and returns a boolean.
 */
package com.peldara.library.mxci;

public interface EnumerationListener {

	boolean enumerated(Device device);

}
