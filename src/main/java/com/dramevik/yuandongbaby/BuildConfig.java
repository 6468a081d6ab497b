package com.dramevik.yuandongbaby;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
