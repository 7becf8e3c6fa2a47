/*
 * Describes one annotated test method: its id of the form "class#method", its display name, the
 * reflective method to invoke and the ids of tests it depends on, plus the result TestRunner
 * stores after running it. A null result means the test has not been run, either not yet or
 * because a dependency was not fine. Short dependency ids are qualified with the test class so
 * they match other runs' ids.
 */
package com.lorbevia.eductr.tester.runner;

import com.lorbevia.eductr.tester.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Класс, инкапсулирующий информацию о тесте {@link Test}.
 *
 */
public class TestRun {
	public final String id;
	public final String name;
	final Class<?> type;
	final Method method;
	final List<String> depends;
	
	@Override
	public String toString() {
		return type.getSimpleName() + "#" +method.getName(); 
	}
	
	public boolean isFine() {
		return (result != null) && result.isFine;
	}
	
	public Result getResult() {
		return result;
	}

	public static class Result {
		public final boolean isFine;
		public final String message;
		public final Collection<StackTraceElement> trace = new ArrayList<StackTraceElement>();
		
		private Result(boolean isFine, String message) {
			this.isFine = isFine;
			this.message = message;
		}
		
		public static Result ok = new Result(true, null);

		/**
		 * Separate instance from ok with the same fields; TextRunFormatter tells the two apart
		 * only by identity, to leave obsolete tests out of the report.
		 */
		public static Result obsolete = new Result(true, null);

		public static Result error(String msg) {
			return new Result(false, msg);
		}
	}
	
	Result result;
	
	TestRun(Class<?> type, Method m, Test info) {
		this.type = type;
		this.id = type.getName() + "#" + m.getName();		
		this.name = info.value();
		this.depends = new ArrayList<String>(Arrays.asList(info.depends()));
		// зависимости вида "#method" относятся к методам этого же класса
		for (int i = 0; i < depends.size(); i++) {
			// For example, "#prepare" on class a.B becomes "a.B#prepare", the id of that class's
			// prepare test.
			if (depends.get(i).startsWith("#"))
				depends.set(i, type.getName() + depends.get(i));
		}
		this.method = m;
	}

	public boolean isExecuted() {
		return result != null;
	}
}
