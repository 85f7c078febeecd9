/*
 * Runs the game on its real thread for five seconds after one tap, then saves a drawn frame to
 * target/frame.png and prints the state, score and level, so the game can be seen without a
 * device.
 */
package monster860.ktgt;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game under Robolectric, which plays the host's part: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		TheView view = Robolectric.buildActivity(MainActivity.class).setup().get().view;
		SurfaceHolder holder = view.getHolder();
		for(SurfaceHolder.Callback c:shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			// surfaceCreated starts the loop before the size is known; the startup timer waits for
			// surfaceChanged.
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.RGBA_8888, 1920, 1080);
		}
		AppVars v = view.thread.appVars;
		// Waits for the startup timer to bring the state to the menu.
		while(v.state != 0)
			Thread.sleep(10);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 960, 540, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 960, 540, 0));
		// Lets roughly 300 ticks of play pass at the 16 ms frame pace, with no finger down.
		Thread.sleep(5000);
		Bitmap frame = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
		// draw is synchronized, so this frame does not interleave with the running loop's update.
		view.thread.draw(new Canvas(frame));
		try(FileOutputStream out = new FileOutputStream("target/frame.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("state " + v.state + ", score " + v.score + ", level " + v.level + "; frame in target/frame.png");
		for(SurfaceHolder.Callback c:shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			c.surfaceDestroyed(holder);
	}
}
