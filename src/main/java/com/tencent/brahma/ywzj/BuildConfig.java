package com.tencent.brahma.ywzj;

public final class BuildConfig {
  public static final boolean DEBUG = false ;
}
