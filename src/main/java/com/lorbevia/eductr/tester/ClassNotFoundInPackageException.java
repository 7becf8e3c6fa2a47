/*
 * Signals that a source file was found but the class named by its path could not be loaded;
 * callers catching ClassNotFoundException also catch it.
 */
package com.lorbevia.eductr.tester;

public class ClassNotFoundInPackageException extends ClassNotFoundException {
	private static final long	serialVersionUID	= 1L;
	public ClassNotFoundInPackageException() { }
	public ClassNotFoundInPackageException(String s) { super(s); }
	public ClassNotFoundInPackageException(String s, Throwable ex) { super(s, ex); }
}
