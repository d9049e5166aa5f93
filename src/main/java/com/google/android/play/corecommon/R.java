package com.google.android.play.corecommon;

/**
 * Resource access helper.
 *
 * <p>This class provides access to the application's resources.
 *
 * <p>By design, the actual resources strings are not exposed as static constants: to access resource string,
 * one must use the Context.getString(int) with resource constant in this class.
 */
public final class R {
  private R() {}

  /** Definitions for style resources. */
  public static final class style {

    private style() {}

    public static final int Theme_PlayCore_Transparent = 0x7f13020e;
  }
}
