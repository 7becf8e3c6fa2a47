/*
 * Fixture class matched against the test proxies: its public members serve PointChecks and
 * FailingChecks, while the private String constructor and package-private secret produce the
 * not-public messages MismatchChecks expects.
 */
package geo;

import java.util.Arrays;
import java.util.List;

/**
 * A student's class, checked by checks.PointChecks in the README's example.
 */
public class Point {
	private final int x;
	private final int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	private Point(String text) {
		this(text.length(), 0);
	}

	public int getX() {
		return x;
	}

	public Point move(int dx, int dy) {
		return new Point(x + dx, y + dy);
	}

	public void fail() {
		throw new IllegalStateException("broken");
	}

	public void spin() {
		// Never ends, so a call to it stops only by the runner's time limit.
		while (true) {
		}
	}

	public static Point origin() {
		return new Point(0, 0);
	}

	public static List<Point> corners(int size) {
		return Arrays.asList(origin(), new Point(size, size));
	}

	public static int sumX(List<Point> points) {
		int sum = 0;
		for (Point p : points)
			sum += p.x;
		return sum;
	}

	static int secret() {
		return 42;
	}
}
