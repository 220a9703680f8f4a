package com.google.android.play.corecommon;

public final class R {

  private R() {}

  /**
   * Style resources.
   */
  public static final class style {

    private style() {}

    public static int Theme_PlayCore_Transparent = 2131755664;
  }
}
