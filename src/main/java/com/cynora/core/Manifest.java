/*
 * Declares the app's cloud-to-device message permission name as a constant.
 */
package com.cynora.core;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.cynora.mxa.permission.C2D_MESSAGE";
  }
}
