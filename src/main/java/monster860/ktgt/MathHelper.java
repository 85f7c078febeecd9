/*
 * Tests whether segments v1–v2 and v3–v4 meet using 2D cross products.
 */
package monster860.ktgt;

public class MathHelper {
	public static boolean doesIntersect(Vector2 v1,Vector2 v2,Vector2 v3,Vector2 v4)
	{   
	    Vector2 cmp = new Vector2();
	    Vector2 r = new Vector2();
	    Vector2 s = new Vector2();
	    cmp.x = v3.x - v1.x;
	    cmp.y = v3.y - v1.y;
	    r.x = v2.x - v1.x;
	    r.y = v2.y - v1.y;
	    s.x = v4.x - v3.x;
	    s.y = v4.y - v3.y;
	    float cmp_xr   = cmp.x*  r.y - cmp.y*  r.x;
	    float cmp_xs   = cmp.x*  s.y - cmp.y*  s.x;
	    float r_xs     =   r.x*  s.y -   r.y*  s.x;

	    // lines collinear
	    if(cmp_xr == 0.0f && cmp_xs == 0.0f)
	    {
	        // test for overlap of the spans along x and along y
	        return Math.min(v3.x, v4.x) <= Math.max(v1.x, v2.x) && Math.min(v1.x, v2.x) <= Math.max(v3.x, v4.x) &&
	               Math.min(v3.y, v4.y) <= Math.max(v1.y, v2.y) && Math.min(v1.y, v2.y) <= Math.max(v3.y, v4.y);
	    } else if(r_xs == 0.0f)
	    {
	        // lines parallel and disjoint
	        return false;
	    } else
	    {
	        // Solving v1 + t·r = v3 + u·s gives t = cmp×s / r×s and u = cmp×r / r×s; both in [0,1]
	        // means the crossing lies on both segments. E.g. (0,0)–(2,0) against (1,-1)–(1,1): r×s
	        // = 4, t = 2/4, u = 2/4, so true.
	        float ir_xs = 1/r_xs;
	        float t = cmp_xs*ir_xs;
	        float u = cmp_xr*ir_xs;

	        // lines intersect
	        return (t >= 0.0f && t <= 1.0f && u >= 0.0f && u <= 1.0f);
	    }
	}
}
