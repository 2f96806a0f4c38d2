package im.zego.zim;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "im.zego.zim";
  public static final String BUILD_TYPE = "release";
}
