package com.lorbevia.eductr.tester.runner;

import com.lorbevia.eductr.tester.Bundle;
import com.lorbevia.eductr.tester.ClassFinder;
import com.lorbevia.eductr.tester.runner.TestRun.Result;

import java.io.PrintWriter;
import java.util.Collection;

/**
 * Класс для отображения результатов выполнения тестов в текстовом виде. 
 *
 */
public class TextRunFormatter {
	private final ClassFinder classpath;
	private String sources;
	private String others;

	/**
	 * Создать {@link TextRunFormatter}.
	 * 
	 * @param classpath {@link ClassFinder} для поиска исходников.
	 * @param sources путь к исходникам тестируемых классов (например, <code>~/source</code>).
	 * @param others путь к исходникам тестов (например, <code>~/test</code>).
	 */
	public TextRunFormatter(ClassFinder classpath,
			String sources, String others) {
		this.classpath = classpath;
		this.sources = sources;
		this.others = others;
	}

	/**
	 * Отобразить в заданном потоке вывода результаты прохождения тестов.
	 * @param runs результаты прохождения тестов, возвращенные {@link TestRunner#run()}.
	 * @param out поток вывода, в который записать результаты.
	 */
	public void format(Collection<TestCaseRun> runs, PrintWriter out) {
		int fine = 0;
		int errors = 0;
		int total = 0;
		for (TestCaseRun crun : runs) {
			// [?] marks a group with no executed run.
			out.print(crun.isExecuted() ? (crun.isFine() ? "[+] " : "[-] ") : "[?] ");
			out.println(crun.name);
			// Runs are listed only for groups that are not fine.
			if (!crun.isFine()) {
				for (TestRun run : crun.runs) {
					if (!run.isExecuted()) continue;
					format(run, out);				
				}				
			}
			fine += crun.getFineCount();
			errors += crun.getErrorCount();
			total += crun.runs.size();
		}
		out.println(Bundle.TESTS_RUN_SUMMARY.toLocal(fine, errors, total));
		out.flush();
	}
	
	private void format(TestRun run, PrintWriter out) {
		// Obsolete runs are hidden here but count as fine in the summary, since their isFine is
		// true.
		if (run.result == Result.obsolete) return;
		
		out.print("\t");
		if (run.result == null) {
			out.print("[?] ");
		}
		else if (run.result.isFine) {
			out.print("[+] ");
		} 
		else {
			out.print("[-] ");
		}
		out.println(run.name);
		if (!run.isFine() && (run.result != null)) {
			out.println("\t\t" + run.result.message);
			for (StackTraceElement s : run.result.trace) {
				String className = s.getClassName();
				// Splits the package off, e.g. "a.b.C" gives path "a/b/" and className "C". In the
				// default package the path is empty.
				String path = className.substring(0, className.lastIndexOf(".") + 1).replaceAll("\\.", "/"); 
				className = className.substring(path.length());
				// hasSourceFor takes the frame's full class name; a miss selects the test sources path.
				String sourcepath = classpath.hasSourceFor(s.getClassName()) ? sources : others;
				if (sourcepath != null) path = sourcepath + "/" + path;
				
				out.println(String.format("\t\t-> %s.%s: %s(%d)", className, s.getMethodName(), 
						path + s.getFileName(),
						s.getLineNumber()));
			}
		}		
	}
	
	
}
