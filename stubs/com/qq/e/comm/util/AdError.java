// Stand-in for the GDT ad SDK (com.qq.e), which no package registry serves: an error code and
// message, which the app does not read, so they are not kept.
package com.qq.e.comm.util;

public final class AdError {
  public AdError(int errorCode, String errorMsg) {}
}
