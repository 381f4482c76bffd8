// Stand-in for React Native's bridge (see README, "Stand-ins"): settles the JavaScript promise of
// a method call, once.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, Throwable throwable);

  void reject(String code, String message, Throwable throwable);
}
