// Stand-in for the games service's achievements: a sign-in service is not rebuilt here. It keeps
// each achievement's highest reported percent and logs it.
package games;

import android.util.Log;

import java.util.HashMap;

public class GamesService {
	private static final HashMap<String, Float> progress = new HashMap<String, Float>();

	public static synchronized void setProgress(String id, float percent) {
		if(percent > getProgress(id)) {
			progress.put(id, percent);
			Log.i("GamesService", id + ": " + percent + "%");
		}
	}

	public static synchronized float getProgress(String id) {
		return progress.containsKey(id) ? progress.get(id) : 0;
	}
}
