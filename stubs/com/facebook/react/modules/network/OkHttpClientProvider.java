// Stand-in for React Native (see README, "Stand-ins"): the app's shared OkHttp client, a real one.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public final class OkHttpClientProvider {
  private static OkHttpClient client;

  private OkHttpClientProvider() {}

  public static synchronized OkHttpClient getOkHttpClient() {
    if (client == null) client = new OkHttpClient();
    return client;
  }
}
