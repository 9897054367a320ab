package com.prisatix.wuhan;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
