// Stand-in for React Native's bridge (see README, "Stand-ins"): a JavaScript-side interface that
// native code calls through ReactContext.getJSModule.
package com.facebook.react.bridge;

public interface JavaScriptModule {}
