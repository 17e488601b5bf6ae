package br.com.zalderen.idelivery;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "approach.br.com.sample_customer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sample_customer";
  public static final int VERSION_CODE = 59;
  public static final String VERSION_NAME = "2.0.2";
  public static final String BRANCH_CODE = "";
  public static final String CUSTOMER_CNPJ = "00000000000000";
}
