package checks;

import java.util.List;

/**
 * Stands for the student's class Point; its Factory reaches Point's constructors (create) and its
 * static methods.
 */
public interface IPoint {
	int getX();

	IPoint move(int dx, int dy);

	void fail();

	void spin();

	interface Factory {
		IPoint create(int x, int y);

		IPoint origin();

		List<IPoint> corners(int size);

		int sumX(List<IPoint> points);
	}
}
