package com.ixravia.sleepmonitor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
