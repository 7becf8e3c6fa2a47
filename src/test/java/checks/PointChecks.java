/*
 * Builds one type proxy for Point in the constructor and drives the student's class through it:
 * instance calls on created points, static calls whose list arguments and results hold proxies,
 * structure queries on the repository, and describe on a proxy. TestRunnerTest expects all four
 * tests fine.
 */
package checks;

import com.lorbevia.eductr.tester.Test;
import com.lorbevia.eductr.tester.TestCase;
import com.lorbevia.eductr.tester.TestHelper;
import com.lorbevia.eductr.tester.proxy.ProxyRepository;
import com.lorbevia.eductr.tester.proxy.StaticProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A teacher's test class for the student's Point: the README's example.
 */
@TestCase("points")
public class PointChecks {
	private final ProxyRepository repo;
	private final IPoint.Factory points;

	public PointChecks(ProxyRepository repo) throws ClassNotFoundException {
		this.repo = repo;
		this.points = repo.createTypeProxy("Point", IPoint.Factory.class);
	}

	@Test("a point moves")
	public void move() {
		IPoint p = points.create(1, 2).move(2, 3);
		TestHelper.assertEquals(3, p.getX(), "create(1, 2).move(2, 3).getX()");
		// sourceObjectAs unwraps the proxy, so getClass shows the student's own class, found as
		// geo.Point from its simple name.
		TestHelper.assertEquals("geo.Point", StaticProxy.sourceObjectAs(p, Object.class).getClass().getName(), "the class behind p");
	}

	@Test("static methods take points")
	public void sumX() {
		List<IPoint> list = new ArrayList<IPoint>(Arrays.asList(points.origin(), points.create(4, 0)));
		TestHelper.assertEquals(4, points.sumX(list), "sumX([origin(), create(4, 0)])");
		// corners(2) is [origin(), Point(2, 2)], so element 1 has x 2.
		TestHelper.assertEquals(2, points.corners(2).get(1).getX(), "corners(2).get(1).getX()");
	}

	@Test("the class has its members")
	public void structure() {
		assert repo.classExists("Point") && !repo.classExists("Circle");
		assert repo.constructorExists("Point", int.class, int.class) && !repo.constructorExists("Point");
		// Point inherits toString but declares none, so the default query finds it and the one
		// given false does not.
		assert repo.methodExists("Point", "toString") && !repo.methodExists("Point", "toString", false);
	}

	@Test("values are described")
	public void describe() {
		String text = TestHelper.describe(new Object[] {points.create(1, 2), 7, null, new Loop(), new int[] {3, 4}});
		// The pattern expects the proxy shown as its Point with fields, Loop's second sighting of
		// itself as <obj#n>, and the array's elements.
		assert text.matches("\\[Point\\{ x: 1, y: 2 \\}#\\w+, 7, null, Loop\\{ self: <obj#\\d+> \\}#\\w+, \\[3, 4\\]\\]") : text;
	}

	/** Refers to itself, so describe meets it twice. */
	static class Loop {
		final Loop self = this;
	}
}
