package com.evsaria.orderdishapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
