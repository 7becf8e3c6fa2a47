/*
 * Each test calls the student's Point through a type proxy built once in the constructor, which
 * declares ClassNotFoundException for that lookup. The four tests end in a thrown exception, a
 * wrong value, a timeout and an obsolete result, and TestRunnerTest reads their messages and trace
 * lines.
 */
package checks;

import com.lorbevia.eductr.tester.ObsoleteTestException;
import com.lorbevia.eductr.tester.Test;
import com.lorbevia.eductr.tester.TestCase;
import com.lorbevia.eductr.tester.TestHelper;
import com.lorbevia.eductr.tester.proxy.ProxyRepository;

/**
 * Tests that fail in each way the report tells of, and one that the student's code makes obsolete.
 */
@TestCase("failing")
public class FailingChecks {
	private final ProxyRepository repo;
	private final IPoint.Factory points;

	public FailingChecks(ProxyRepository repo) throws ClassNotFoundException {
		this.repo = repo;
		this.points = repo.createTypeProxy("Point", IPoint.Factory.class);
	}

	@Test("student code throws")
	public void fail() {
		points.create(1, 2).fail();
	}

	@Test("a wrong value")
	public void wrongValue() {
		TestHelper.assertEquals(5, points.create(1, 2).getX(), "create(1, 2).getX()");
	}

	@Test("student code loops")
	public void spin() {
		// Point.spin never returns, so this test ends only by the runner's time limit.
		points.create(1, 2).spin();
	}

	@Test("obsolete")
	public void obsolete() throws ObsoleteTestException {
		// Point inherits toString without declaring it, so this ends the test as obsolete, which
		// TestRunnerTest expects to count as fine.
		repo.obsoleteIfMethodNotDeclared("Point", "toString");
	}
}
