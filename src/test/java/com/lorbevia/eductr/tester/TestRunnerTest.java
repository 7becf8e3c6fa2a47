/*
 * Runs the fixture classes through TestRunner either in this JVM, via run, or as a separate java
 * process, via main. Results are read two ways: results maps each test name to fine, skipped or
 * its message, and report renders the text formatter's output. The failing field holds one
 * FailingChecks run made before any test, read by several tests. The assertions compare exact
 * message text from the runner and Bundle.
 */
package com.lorbevia.eductr.tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lorbevia.eductr.tester.runner.DependencyException;
import com.lorbevia.eductr.tester.runner.TestCaseRun;
import com.lorbevia.eductr.tester.runner.TestRun;
import com.lorbevia.eductr.tester.runner.TestRunner;
import com.lorbevia.eductr.tester.runner.TextRunFormatter;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the fixture test classes of package checks against the student's folder src/test/student,
 * from outside the runner's package as a library's caller does.
 */
public class TestRunnerTest {
	static final File STUDENT = new File("src/test/student");
	static Collection<TestCaseRun> failing;

	@BeforeClass
	public static void runFailingChecks() throws DependencyException {
		failing = run("checks.FailingChecks");
	}

	static Collection<TestCaseRun> run(String... tests) throws DependencyException {
		// Each name is a test class's full name; ObsoleteChecks, whose constructor reports
		// obsolete, yields an empty collection.
		return new TestRunner(STUDENT, Arrays.asList(tests)).run();
	}

	static String report(Collection<TestCaseRun> runs) {
		StringWriter out = new StringWriter();
		// Trace lines show student sources under the student folder's path and test classes under
		// the prefix tests.
		new TextRunFormatter(new ClassFinder(STUDENT), STUDENT.getPath(), "tests").format(runs, new PrintWriter(out));
		return out.toString();
	}

	/** Each run's name with "fine", "skipped" when it never ran, or its result's message. */
	static Map<String, String> results(Collection<TestCaseRun> runs) {
		// TreeMap sorts by name, so toString gives a fixed order such as {after broken=...,
		// broken=..., first=..., second=...}.
		Map<String, String> res = new TreeMap<String, String>();
		for (TestCaseRun caseRun : runs)
			for (TestRun run : caseRun.runs)
				res.put(run.name, !run.isExecuted() ? "skipped" : run.isFine() ? "fine" : run.getResult().message);
		return res;
	}

	/** Starts TestRunner.main in a java process of its own, as a user does; its exit status comes last. */
	static String main(String... args) throws Exception {
		// The child gets the compiled main and test classes and -ea; without -ea the fixtures'
		// assert statements would never fail.
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-ea", "-cp", "target/classes" + File.pathSeparator + "target/test-classes", TestRunner.class.getName()));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout puts all output in one returned text.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return out + "exit " + process.waitFor();
	}

	@Test
	public void mainPrintsTheReportAndExitsWithOneWhenACaseFails() throws Exception {
		// checks.Nothing names no class; the expected text has the runner report it and go on with
		// FailingChecks.
		String out = main(STUDENT.getPath(), "checks.FailingChecks", "checks.Nothing");
		assertTrue(out, out.startsWith("executing tests\ntest not found: checks.Nothing\n[-] failing\n"));
		assertTrue(out, out.contains("\t[-] student code throws\n\t\tIllegalStateException: broken\n"));
		// Of FailingChecks' four tests only obsolete is fine, so three errors and exit status 1.
		assertTrue(out, out.endsWith("\nfine: 1, errors: 3, total: 4\nexit 1"));
		// With no arguments main prints its usage line and exits with 1.
		assertEquals("pass source folder and test names as arguments\nexit 1", main());
	}

	@Test
	public void mainTakesTestClassesFromAPropertiesFile() throws Exception {
		// The output shows only the points case, all four tests fine, and exit status 0.
		assertEquals("executing tests\n[+] points\nfine: 4, errors: 0, total: 4\nexit 0",
				main(STUDENT.getPath(), "src/test/resources/checks.properties"));
	}

	@Test
	public void testsRunAfterTheirDependenciesAndAreSkippedAfterAFailure() throws Exception {
		Collection<TestCaseRun> runs = run("checks.DependentChecks");
		// second is declared before first yet is fine, so it ran after first set firstDone; after
		// broken never ran because broken failed.
		assertEquals("{after broken=skipped, broken=broken on purpose, first=fine, second=fine}", results(runs).toString());
		// One failed test makes the whole case not fine.
		assertFalse(runs.iterator().next().isFine());
	}

	@Test
	public void anUnresolvedDependencyEndsTheRun() {
		// The waiting test is keyed by simple class name, and #missing is expanded to the full
		// checks.OrphanChecks#missing.
		assertEquals("unresolved dependencies: {OrphanChecks#waits=[checks.OrphanChecks#missing]}",
				assertThrows(DependencyException.class, () -> run("checks.OrphanChecks")).getMessage());
	}

	@Test
	public void aTestOverTheTimeLimitIsStopped() {
		// spin never returns, so its message is the localized timeout text.
		assertEquals(Bundle.TIMEOUT.toLocal(), results(failing).get("student code loops"));
	}

	@Test
	public void obsoleteCasesAreDroppedAndObsoleteTestsCountAsFine() throws Exception {
		assertTrue(run("checks.ObsoleteChecks").isEmpty());
		assertEquals("fine", results(failing).get("obsolete"));
		// Obsolete tests are left out of the printed report.
		assertFalse(report(failing).contains("obsolete"));
	}

	@Test
	public void proxiesCallTheStudentsClass() throws Exception {
		Map<String, String> results = results(run("checks.PointChecks"));
		assertEquals("fine", results.get("a point moves"));
		assertEquals("fine", results.get("static methods take points"));
	}

	@Test
	public void eachMismatchHasItsMessage() throws Exception {
		Map<String, String> expected = new TreeMap<String, String>();
		expected.put("vanish", "NoSuchMethodException: method not found: Point.vanish()");
		expected.put("create(double)", "NoSuchMethodException: constructor not found: geo.Point(double)");
		expected.put("create(String)", "IllegalAccessException: constructor is not public: geo.Point(java.lang.String)");
		expected.put("getX", "NoSuchMethodException: method is not static: Point.getX()");
		expected.put("origin", "NoSuchMethodException: invalid return type of Point.origin(): String expected");
		expected.put("secret", "IllegalAccessException: method is not public: Point.secret()");
		expected.put("as Runnable", "ClassCastException: class geo.Point must implement java.lang.Runnable");
		// Run names are the @Test values, so the keys match those of the expected map.
		assertEquals(expected, results(run("checks.MismatchChecks")));
	}

	@Test
	public void structureQueriesSeeTheStudentsClass() throws Exception {
		assertEquals("fine", results(run("checks.PointChecks")).get("the class has its members"));
	}

	@Test
	public void describeShowsTheObjectBehindAProxy() throws Exception {
		assertEquals("fine", results(run("checks.PointChecks")).get("values are described"));
	}

	@Test
	public void assertEqualsNamesTheExpressionAndBothValues() {
		assertEquals("unexpected return of create(1, 2).getX(): expected 5, got 1", results(failing).get("a wrong value"));
	}

	@Test
	public void traceLinesPointAtTheSourceOrTheTestsPath() {
		String report = report(failing);
		assertTrue(report, report.contains("\t\t-> Point.fail: src/test/student/geo/Point.java(31)\n"));
		assertTrue(report, report.contains("\t\t-> FailingChecks.wrongValue: tests/checks/FailingChecks.java(29)\n"));
	}

	@Test
	public void runnerAndFormatterServeAsALibrary() throws Exception {
		Collection<TestCaseRun> runs = run("checks.PointChecks");
		TestCaseRun points = runs.iterator().next();
		assertTrue(points.isExecuted() && points.isFine());
		assertEquals(4, points.getFineCount());
		assertEquals(0, points.getErrorCount());
		// A passing case prints [+] and its summary without listing its tests.
		assertEquals("[+] points\nfine: 4, errors: 0, total: 4\n", report(runs));
	}
}
