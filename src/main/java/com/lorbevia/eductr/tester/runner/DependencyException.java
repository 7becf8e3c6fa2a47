package com.lorbevia.eductr.tester.runner;

/**
 * Исключение, указывающее состояние в котором не удается транзитивно разрешить все зависимости между тестами.   
 *
 */
public class DependencyException extends Exception {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Thrown by TestRunner.run when a pass over pending tests runs none of them.
	 */
	public DependencyException(String msg) {
		super(msg);
	}

}
