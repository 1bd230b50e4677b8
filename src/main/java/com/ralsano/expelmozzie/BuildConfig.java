package com.ralsano.expelmozzie;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
