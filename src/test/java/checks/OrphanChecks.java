/*
 * Its one test depends on an undeclared #missing, so the whole run throws DependencyException.
 */
package checks;

import com.lorbevia.eductr.tester.Test;
import com.lorbevia.eductr.tester.TestCase;
import com.lorbevia.eductr.tester.proxy.ProxyRepository;

@TestCase("orphan")
public class OrphanChecks {
	public OrphanChecks(ProxyRepository repo) {
	}

	@Test(value = "waits", depends = "#missing")
	public void waits() {
	}
}
