/*
 * Loads test classes by name, runs their annotated methods in dependency order, each on its own
 * thread under a time limit, and prints a text report. run() first builds a TestCaseRun per class
 * and a TestRun per method, then sweeps the pending runs until each is executed or skipped, or
 * until a sweep makes no progress. main takes the source folder and test names, optionally read as
 * the keys of a properties file.
 */
package com.lorbevia.eductr.tester.runner;

import com.lorbevia.eductr.tester.Bundle;
import com.lorbevia.eductr.tester.ClassFinder;
import com.lorbevia.eductr.tester.ClassNotFoundInPackageException;
import com.lorbevia.eductr.tester.ObsoleteTestException;
import com.lorbevia.eductr.tester.Test;
import com.lorbevia.eductr.tester.TestCase;
import com.lorbevia.eductr.tester.proxy.ProxyRepository;
import com.lorbevia.eductr.tester.runner.TestRun.Result;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Класс, инкапсулирующий процесс выполнения тестов.
 *
 */
public class TestRunner {
	public static final String SOURCEPATH = "testrunner.sourcepath";
	public static final String TESTPATH = "testrunner.testpath";
	public static final String SKIPTRACE = "testrunner.skiptrace";

    private final ClassFinder classpath;
	private final Collection<String> tests;
	/**
	 * Milliseconds that executeTest waits for a test thread before stopping it.
	 */
	private final int timeLimit = 1000;
	
	public TestRunner(File implFolder, Collection<String> tests) {
	  this.classpath = new ClassFinder(implFolder);
		this.tests = tests;
	}
	
	public Collection<TestCaseRun> run() throws DependencyException {
		Collection<TestCaseRun> caseRuns = new ArrayList<TestCaseRun>();
		Collection<TestRun> runs = new LinkedList<TestRun>();
		for (String test : tests) {
			try {
			  Class<?> testClass = Class.forName(test);
			  TestCase testInfo = testClass.getAnnotation(TestCase.class);
			  // Classes without the TestCase annotation are skipped silently, and obsolete ones
			  // are skipped before any records are made for them.
			  if (testInfo == null) continue;  
			  if (checkObsolete(testClass)) continue;
			  TestCaseRun caseRun = new TestCaseRun(testInfo, testClass);
			  caseRuns.add(caseRun);
				// Inherited methods are included, so Test methods of a superclass become runs with
				// ids under this class's name.
				for (Method m : getMethods(testClass)) {
					Test testMethodInfo = m.getAnnotation(Test.class);
					if (testMethodInfo == null) continue;
					TestRun run = new TestRun(testClass, m, testMethodInfo);
					caseRun.runs.add(run);
					runs.add(run);						
				}				
			} catch (ClassNotFoundException e) {
			  System.out.println(Bundle.TEST_NOT_FOUND.toLocal(test));
			} catch (Exception e) {
			  System.out.println(Bundle.UNEXPECTED_ERROR.toLocal(e.getLocalizedMessage()));
			  e.printStackTrace();
			}
		}
		
		// Maps a run id to its run once the run has executed or been skipped; dependency ids are
		// looked up here.
		Map<String, TestRun> executed = new HashMap<String, TestRun>();
		int executedCount = 0;
		while (!runs.isEmpty()) {
			Iterator<TestRun> runI = runs.iterator();
			// Each sweep visits every pending run once, and a run with a dependency not yet in
			// executed stays for a later sweep. Example: if B depends on A but is listed first,
			// the first sweep passes over B and runs A, and the second sweep runs B.
			nextTest: while (runI.hasNext()) {
				TestRun run = runI.next();
				for (String d : run.depends) {
					if (!executed.containsKey(d)) continue nextTest;
					// A dependency that failed, or was itself skipped and so has a null result,
					// removes this run without executing it. The run still enters executed, so its
					// own dependents are skipped in turn.
					if (!executed.get(d).isFine()) {
						runI.remove();
						executed.put(run.id, run);
						continue nextTest;
					}
				}
				run.result = executeTest(run.type, run.method);
				executed.put(run.id, run);
				runI.remove();
			}		
			// ни один тест не удалось выполнить за проход: зависимости не разрешаются
			if (executed.size() == executedCount) {
				Map<String, List<String>> deps = new LinkedHashMap<String, List<String>>(); 
				for (TestRun run : runs) {
					List<String> ds = new ArrayList<String>(run.depends.size());
					for (String d : run.depends) {
						if (!executed.containsKey(d)) ds.add(d);
					}
					deps.put(run.toString(), ds);
				}
				throw new DependencyException(Bundle.UNRESOLVED_DEPENDENCIES.toLocal(deps));
			}
			executedCount = executed.size();
		}

		return caseRuns;
	}

	/**
	 * Collects the declared methods, private ones included, of the class and each superclass up to
	 * Object, subclass first.
	 */
	private Collection<Method> getMethods(Class<?> type) {
		Collection<Method> res = new ArrayList<Method>();
		while (type != null) {
			res.addAll(Arrays.asList(type.getDeclaredMethods()));
			type = type.getSuperclass();
		}
		return res;
	}
	
	/**
	 * Constructs the test class once to see whether it can run against the implementation. The
	 * test counts as obsolete if its constructor throws ObsoleteTestException or
	 * ClassNotFoundException; normal construction, ClassNotFoundInPackageException, any other
	 * exception from the constructor and reflection failures all keep the test.
	 */
	private boolean checkObsolete(Class<?> testClass) {
		try {
			testClass.getDeclaredConstructor(ProxyRepository.class).newInstance(new ProxyRepository(this.classpath));
			return false;
		}
		catch (InvocationTargetException e) {
			Throwable target = e.getTargetException();
			if (target instanceof ClassNotFoundInPackageException) return false;
			return (target instanceof ObsoleteTestException) || (target instanceof ClassNotFoundException);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Runs the test with a new instance on its own thread and stops it after timeLimit
	 * milliseconds. The result stays ok if the method returns normally.
	 */
	private Result executeTest(final Class<?> type, final Method m) {
		class TestThread extends Thread {
			/**
			 * Starts as ok, so a method that returns normally keeps it. It is written by the test
			 * thread and read after the join, hence volatile.
			 */
			volatile Result result = Result.ok;
			
			@Override
			public void run() {
				// Trace filtering stays on unless the property is set to a value other than
				// "true".
				boolean skipTrace = "true".equalsIgnoreCase(System.getProperty(SKIPTRACE, "true"));
				try {
					// Each test gets a fresh instance, so test methods of one class share no
					// instance state.
					Object testInst = type.getDeclaredConstructor(ProxyRepository.class).newInstance(new ProxyRepository(classpath));
					m.setAccessible(true);
					m.invoke(testInst);					
				} catch (InvocationTargetException e) {
					Throwable target = e.getTargetException();
					// Unwraps a checked exception that a proxy could not throw directly, so the
					// checks below see the real cause.
					if (target instanceof UndeclaredThrowableException) {
						target = ((UndeclaredThrowableException) target).getUndeclaredThrowable();
					}
					if (target instanceof ObsoleteTestException) {
						result = Result.obsolete;
					} 
					else if (target instanceof AssertionError) {
						result = Result.error(target.getLocalizedMessage());
						String testName = m.getDeclaringClass().getName();
						for (StackTraceElement s : target.getStackTrace()) {
							if (skipTrace && !s.getClassName().equals(testName))
								continue;
							result.trace.add(s);
						}
					}
					else if (target instanceof ThreadDeath) {
						result = Result.error(Bundle.TIMEOUT.toLocal());
					}
					else {
						result = Result.error(target.getClass().getSimpleName() + ": " + target.getLocalizedMessage());
						for (StackTraceElement s : target.getStackTrace()) {
							if (skipTrace && !classpath.hasSourceFor(s.getClassName()))
								continue;
							result.trace.add(s);
						}
					}
				} catch (Exception e) {
					result = Result.error(Bundle.UNKNOWN_ERROR.toLocal());
					e.printStackTrace();
				}
			}
		}
		
		TestThread t = new TestThread();		
		try {
			t.start();
			// join returns after the limit even if the test is still running. An interrupt of the
			// caller is flagged again, and the liveness check below still runs.
			t.join(timeLimit);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// A thread still alive after the wait is stopped and reported as a timeout, whatever
		// result it had set so far.
		if (t.isAlive()) {
			t.stop();
			return Result.error(Bundle.TIMEOUT.toLocal());
		}
		
		return t.result;
	}
	
	/**
	 * The first argument is the implementation folder and is also stored under SOURCEPATH for the
	 * report. With exactly two arguments, if the second names an existing file, it is loaded as
	 * properties and its keys become the test class names; otherwise each argument after the first
	 * is a test class name.
	 */
	public static void main(String[] args) throws DependencyException, IOException {
		if (args.length == 0) {
			System.err.println("pass source folder and test names as arguments");
			System.exit(1);
		}
		System.setProperty(SOURCEPATH, args[0]);	
		
		List<String> argList = new ArrayList<String>(Arrays.asList(args));
		
		String file = (argList.size() == 2) ? argList.get(1) : null;		
		if ((file != null) && (new File(file)).exists()) {
			Properties prop = new Properties();
			FileReader in = new FileReader(file);
			try {
				prop.load(in);
			} finally {
				in.close();
			}			
			argList.remove(1);
			// Only the property keys are used; their values are ignored.
			argList.addAll((Set) prop.keySet());
		}
		
		System.out.println(Bundle.EXECUTING_TESTS.toLocal());
		TestRunner runner = new TestRunner(new File(argList.remove(0)), argList);
		if (!runner.executeAndShow()) System.exit(1);
	}

	/**
	 * Returns false when dependencies cannot be resolved, or when a case that ran anything has a
	 * failed or skipped run, and main then exits with status 1. Cases in which nothing ran do not
	 * fail the result.
	 */
	private boolean executeAndShow() {
		try {
			Collection<TestCaseRun> res = run();
            new TextRunFormatter(this.classpath,
                System.getProperty(TestRunner.SOURCEPATH, "sources"),
                System.getProperty(TestRunner.TESTPATH, "tests")
            ).format(res, new PrintWriter(System.out));
			for (TestCaseRun run : res) {
				if (run.isExecuted() && !run.isFine()) return false;
			}
		} catch (DependencyException e) {
			System.out.println(e.getLocalizedMessage());
			return false;
		}
		return true;
	}

}
