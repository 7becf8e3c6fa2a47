/*
 * Collects the TestRun records of one annotated test class and derives a group status and
 * pass/fail counts from their results. TestRunner fills runs after construction, so the answers
 * change as tests execute.
 */
package com.lorbevia.eductr.tester.runner;

import com.lorbevia.eductr.tester.TestCase;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Класс, инкапсулирующий информацию о группе тестов {@link TestCase}.
 *
 */
public class TestCaseRun {
	public final String id;
	public final String name;
	public final Collection<TestRun> runs = new ArrayList<TestRun>();
	
	/**
	 * An empty group counts as fine, while any run with no result yet makes the group not fine.
	 */
	public boolean isFine() {
		for (TestRun run : runs) {
			if (!run.isFine()) return false;
		}
		return true;
	}

	public boolean isExecuted() {
		for (TestRun run : runs) {
			if (run.isExecuted()) return true;
		}		
		return false;
	}

	TestCaseRun(TestCase info, Class<?> type) {
		this.id = type.getName();
		this.name = info.value();
	}

	public int getErrorCount() {
		int count = 0;
		for (TestRun run : runs) {
			if ((run.result != null) && !run.result.isFine) count++;
		}
		return count;
	}

	public int getFineCount() {
		int count = 0;
		for (TestRun run : runs) {
			if ((run.result != null) && run.result.isFine) count++;
		}
		return count;
	}	
	
	
}
