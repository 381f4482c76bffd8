// Stand-in for the video-effect hooks of the WebRTC module fork (com.gardalor.WebRTCModule),
// which no package registry serves: turns one camera frame into the frame that is sent.
package com.gardalor.WebRTCModule.videoEffects;

import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;

public interface VideoFrameProcessor {
  VideoFrame process(VideoFrame frame, SurfaceTextureHelper textureHelper);
}
