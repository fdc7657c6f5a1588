/*
 * Holds the JPush message permission name as a string constant.
 */
package com.meltenex.driver;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.meltenex.driver.permission.JPUSH_MESSAGE";
  }
}
