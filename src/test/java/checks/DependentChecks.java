/*
 * Fixture for test order: second depends on first through a leading # within its class, and after
 * broken depends on the failing broken by full class name, so it is expected skipped.
 */
package checks;

import com.lorbevia.eductr.tester.Test;
import com.lorbevia.eductr.tester.TestCase;
import com.lorbevia.eductr.tester.proxy.ProxyRepository;

@TestCase("dependencies")
public class DependentChecks {
	private static boolean firstDone;

	public DependentChecks(ProxyRepository repo) {
	}

	@Test(value = "second", depends = "#first")
	public void second() {
		assert firstDone : "ran before first";
	}

	@Test("first")
	public void first() {
		firstDone = true;
	}

	@Test("broken")
	public void broken() {
		assert false : "broken on purpose";
	}

	@Test(value = "after broken", depends = "checks.DependentChecks#broken")
	public void afterBroken() {
	}
}
