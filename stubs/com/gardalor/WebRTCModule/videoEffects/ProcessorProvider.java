// Stand-in for the video-effect hooks of the WebRTC module fork (com.gardalor.WebRTCModule),
// which no package registry serves: keeps processor factories by name, and builds a processor
// from one when a named processor is applied to a local video track.
package com.gardalor.WebRTCModule.videoEffects;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProcessorProvider {
  private static final Map<String, VideoFrameProcessorFactoryInterface> FACTORIES =
    new ConcurrentHashMap<>();

  private ProcessorProvider() {}

  /**
   * A factory registered under a name already in use replaces the earlier one.
   */
  public static void addProcessor(String name, VideoFrameProcessorFactoryInterface factory) {
    FACTORIES.put(name, factory);
  }

  /**
   * Builds a new processor from the named factory, or returns null when none is registered.
   */
  public static VideoFrameProcessor getProcessor(String name) {
    VideoFrameProcessorFactoryInterface factory = FACTORIES.get(name);
    return factory == null ? null : factory.build();
  }
}
