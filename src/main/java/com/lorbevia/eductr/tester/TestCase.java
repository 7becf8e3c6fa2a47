/*
 * Annotation kept at run time with one optional string value, readable by reflection.
 */
package com.lorbevia.eductr.tester;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TestCase {
    String value() default "";
}
