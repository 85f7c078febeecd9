package monster860.ktgt;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
