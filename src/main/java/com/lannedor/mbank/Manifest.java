/*
 * Declares the application's custom permission name as a string constant.
 */
package com.lannedor.mbank;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.lannedor.mbank.sina.permission.C2D_MESSAGE";
  }
}
