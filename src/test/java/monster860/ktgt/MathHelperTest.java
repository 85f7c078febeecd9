/*
 * Checks MathHelper.doesIntersect on pairs of segments. It must report crossing, touching at an
 * end or corner, and any overlap on a shared line, but not parallel segments or separated ones,
 * even on one line with a gap of 1.
 */
package monster860.ktgt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathHelperTest {
	/**
	 * Takes two segments as endpoint coordinates: (x1, y1) to (x2, y2), and (x3, y3) to (x4, y4).
	 */
	static boolean intersect(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		return MathHelper.doesIntersect(new Vector2(x1, y1), new Vector2(x2, y2), new Vector2(x3, y3), new Vector2(x4, y4));
	}

	@Test
	public void segmentsMeetOnlyWhereTheyCrossOrTouch() {
		assertTrue("crossing", intersect(0, 0, 10, 10, 0, 10, 10, 0));
		assertFalse("apart", intersect(0, 0, 10, 10, 20, 0, 30, -10));
		assertFalse("parallel", intersect(0, 0, 10, 0, 0, 5, 10, 5));
		assertTrue("touching end", intersect(0, 0, 10, 0, 5, -5, 5, 0));
		assertTrue("overlapping on one line", intersect(0, 0, 10, 0, 5, 0, 15, 0));
		assertTrue("only the far end on the other", intersect(0, 0, 10, 0, -5, 0, 5, 0));
		assertTrue("containing the other", intersect(0, 0, 10, 0, -5, 0, 15, 0));
		assertTrue("end to end on one line", intersect(0, 0, 10, 0, 10, 0, 20, 0));
		assertTrue("meeting at a corner", intersect(0, 0, 10, 0, 10, 0, 15, 5));
		assertFalse("apart on one line", intersect(0, 0, 10, 0, 11, 0, 20, 0));
	}
}
