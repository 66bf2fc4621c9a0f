package happy.puzzle.idiom;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "happy.puzzle.idiom";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "toutiaosdkNoGdt";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.1.1";
}
