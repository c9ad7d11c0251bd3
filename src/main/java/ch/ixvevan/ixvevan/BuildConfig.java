package ch.ixvevan.ixvevan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.ibizajuice.ibiza";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "IbizaJuice";
  public final static int VERSION_CODE = 14;
  public final static String VERSION_NAME = "";
}
