package com.baidu.libxshield;

public final class R {

  private R() {

  }
}
