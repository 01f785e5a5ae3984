package tellaNix.ninjasecuritymonitor;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
