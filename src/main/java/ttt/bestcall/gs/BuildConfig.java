package ttt.bestcall.gs;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
