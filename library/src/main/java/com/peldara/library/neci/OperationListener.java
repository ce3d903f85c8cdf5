/*
 * Callback that is told of an operation by its ID, such as GET_SEARCH or GET_LOCATE.
 */
package com.peldara.library.neci;

public interface OperationListener {

	public final static int GET_SEARCH = 1;
	public final static int GET_LOCATE = 2;

	boolean operating(int operationID);

}
