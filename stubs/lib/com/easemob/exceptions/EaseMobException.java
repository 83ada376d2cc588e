/*
 * Stand-in for the Easemob chat SDK's EaseMobException (com.easemob.exceptions), written from the
 * app's callers: the checked exception of the group calls.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException() {
	}

	public EaseMobException(String message) {
		super(message);
	}
}
