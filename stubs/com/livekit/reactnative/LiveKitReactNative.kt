// Stand-in for LiveKit's React Native SDK (see README, "Stand-ins"): setup chooses how the WebRTC
// audio of live rooms is played. No WebRTC audio device runs here, so the choice changes nothing
// and is not kept.
package com.livekit.reactnative

import android.content.Context
import com.livekit.reactnative.audio.AudioType

object LiveKitReactNative {
  @JvmStatic
  fun setup(context: Context, audioType: AudioType) {}
}
