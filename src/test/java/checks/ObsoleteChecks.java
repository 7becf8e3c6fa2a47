package checks;

import com.lorbevia.eductr.tester.ObsoleteTestException;
import com.lorbevia.eductr.tester.Test;
import com.lorbevia.eductr.tester.TestCase;
import com.lorbevia.eductr.tester.proxy.ProxyRepository;

/**
 * Written for a task in which the student had no Point yet.
 */
@TestCase("obsolete")
public class ObsoleteChecks {
	public ObsoleteChecks(ProxyRepository repo) throws ObsoleteTestException {
		repo.obsoleteIfClassExists("Point");
	}

	@Test("never run")
	public void never() {
	}
}
