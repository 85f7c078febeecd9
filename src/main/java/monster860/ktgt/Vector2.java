/*
 * Mutable float x, y pair; it is serializable, so saved game objects holding it fit in a Bundle.
 */
package monster860.ktgt;

import java.io.Serializable;

public class Vector2 implements Serializable {
	private static final long serialVersionUID = 1L;
	public float x;
	public float y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
