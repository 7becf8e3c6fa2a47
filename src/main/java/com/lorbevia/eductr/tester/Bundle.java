/*
 * Maps each constant to a localized text: the constant's lower-cased name is the key looked up in
 * a resource bundle named after this enum, and any arguments are filled in with MessageFormat.
 */
package com.lorbevia.eductr.tester;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public enum Bundle {
	CANNOT_FIND_CLASS,
	CONSTRUCTOR_NOT_FOUND,
	NON_PUBLIC_CONSTRUCTOR,
	CLASS_MUST_IMPLEMENT,
	NON_PUBLIC_METHOD,
	METHOD_NOT_FOUND,
	UNEXPECTED_RETURN,
	TESTS_RUN_SUMMARY,
	TEST_NOT_FOUND,
	UNEXPECTED_ERROR,
	UNRESOLVED_DEPENDENCIES,
	TIMEOUT,
	UNKNOWN_ERROR,
	EXECUTING_TESTS,
	INVALID_RETURN_TYPE,
	INVALID_PACKAGE,
	METHOD_IS_NOT_STATIC,
	;
	static final ResourceBundle BUNDLE = ResourceBundle.getBundle(Bundle.class.getName());
	public String toLocal(Object... args){
		String text = BUNDLE.getString(this.name().toLowerCase());
		// With no arguments the text is returned unformatted, so quotes and braces in it stay
		// literal.
		if(args.length == 0)
			return text;
		else
			return MessageFormat.format(text, args);
	}
	@Override
	public String toString() {
		return toLocal();
	}
}
