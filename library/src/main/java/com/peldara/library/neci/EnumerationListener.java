/*
 * Callback that receives each Device found during a listener-based search.
 */
package com.peldara.library.neci;

public interface EnumerationListener {

	boolean enumerated(Device device);

}
