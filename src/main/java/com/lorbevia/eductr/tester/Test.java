/*
 * Annotation kept at run time, with an optional value string and a depends list of strings, both
 * readable by reflection.
 */
package com.lorbevia.eductr.tester;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Test {
	String value() default "";
	String[] depends() default {};
}
