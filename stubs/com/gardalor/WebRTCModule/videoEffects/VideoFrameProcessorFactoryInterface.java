// Stand-in for the video-effect hooks of the WebRTC module fork (com.gardalor.WebRTCModule),
// which no package registry serves: builds a fresh processor.
package com.gardalor.WebRTCModule.videoEffects;

@FunctionalInterface
public interface VideoFrameProcessorFactoryInterface {
  VideoFrameProcessor build();
}
