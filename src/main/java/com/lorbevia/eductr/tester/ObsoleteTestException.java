/*
 * Checked exception thrown by ProxyRepository's obsoleteIf checks when the probed class,
 * constructor or method is present or absent as the check requires.
 */
package com.lorbevia.eductr.tester;

public class ObsoleteTestException extends Exception {
	private static final long	serialVersionUID	= 1L;
	public ObsoleteTestException() { }
	public ObsoleteTestException(String message, Throwable cause) { super(message, cause); }
	public ObsoleteTestException(String message) { super(message); }
	public ObsoleteTestException(Throwable cause) { super(cause); }
}
