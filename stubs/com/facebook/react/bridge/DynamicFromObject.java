// Stand-in for React Native's bridge (see README, "Stand-ins"): a Dynamic over a bridge value,
// as the bridge makes one for a method parameter declared Dynamic.
package com.facebook.react.bridge;

public final class DynamicFromObject implements Dynamic {
  private Object value;
  private boolean recycled;

  public DynamicFromObject(Object value) {
    this.value = value;
  }

  private Object value() {
    if (recycled) throw new IllegalStateException("This dynamic value has been recycled");
    return value;
  }

  @Override public ReadableType getType() { return JavaOnlyArray.typeOf(value()); }

  @Override public ReadableMap asMap() { return (ReadableMap) value(); }

  @Override public void recycle() {
    recycled = true;
    value = null;
  }
}
