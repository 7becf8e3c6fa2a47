/*
 * Views Point through Odd.Factory, whose methods each differ from Point in one way: an absent
 * method, an absent or private constructor, an instance method called as static, a wrong return
 * type, a package-private method, and a cast to an interface Point does not implement.
 * TestRunnerTest expects each test to fail with its own message.
 */
package checks;

import com.lorbevia.eductr.tester.Test;
import com.lorbevia.eductr.tester.TestCase;
import com.lorbevia.eductr.tester.proxy.ProxyRepository;
import com.lorbevia.eductr.tester.proxy.StaticProxy;

/**
 * Calls members that the student's Point lacks or has in another form.
 */
@TestCase("mismatches")
public class MismatchChecks {
	public interface Odd {
		void vanish();

		interface Factory {
			Odd create(int x, int y);

			Odd create(double x);

			Odd create(String text);

			int getX();

			/**
			 * Point.origin returns a Point, so a String return cannot match.
			 */
			String origin();

			int secret();
		}
	}

	private final Odd.Factory odd;

	public MismatchChecks(ProxyRepository repo) throws ClassNotFoundException {
		this.odd = repo.createTypeProxy("Point", Odd.Factory.class);
	}

	@Test("vanish")
	public void vanish() {
		odd.create(1, 2).vanish();
	}

	@Test("create(double)")
	public void createDouble() {
		odd.create(1.5);
	}

	@Test("create(String)")
	public void createText() {
		odd.create("text");
	}

	@Test("getX")
	public void getX() {
		odd.getX();
	}

	@Test("origin")
	public void origin() {
		odd.origin();
	}

	@Test("secret")
	public void secret() {
		odd.secret();
	}

	@Test("as Runnable")
	public void asRunnable() {
		StaticProxy.sourceObjectAs(odd.create(1, 2), Runnable.class);
	}
}
