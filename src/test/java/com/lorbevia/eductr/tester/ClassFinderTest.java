/*
 * Checks ClassFinder on the student folder: a simple name resolves to a file at the folder's top
 * before one in a subfolder, hasSourceFor takes full class names, and an absent class and a file
 * whose package disagrees with its path raise different exceptions.
 */
package com.lorbevia.eductr.tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ClassFinderTest {
	final ClassFinder finder = new ClassFinder(new File("src/test/student"));

	@Test
	public void findsAClassBySimpleNameFilesBeforeSubfolders() throws Exception {
		assertEquals("geo.Point", finder.find("Point").getName());
		// Both Shape.java and geo/Shape.java exist; the top-level file wins.
		assertEquals("Shape", finder.find("Shape").getName());
		assertTrue(finder.hasSourceFor("geo.Point"));
		assertFalse(finder.hasSourceFor("Point"));
	}

	@Test
	public void tellsAMissingClassFromAWrongPackage() {
		assertEquals("cannot find class Circle in src/test/student",
				assertThrows(ClassNotFoundException.class, () -> finder.find("Circle")).getMessage());
		assertEquals("invalid package: src/test/student/geo/Stray.java",
				assertThrows(ClassNotFoundInPackageException.class, () -> finder.find("Stray")).getMessage());
	}
}
