// Stand-in for LiveKit's React Native SDK (see README, "Stand-ins"): setup chooses how the WebRTC
// audio of live rooms is played; this stand-in keeps the choice, as no WebRTC audio device runs here.
package com.livekit.reactnative

import android.content.Context
import com.livekit.reactnative.audio.AudioType

object LiveKitReactNative {
  @Volatile
  var audioType: AudioType? = null
    private set

  @JvmStatic
  fun setup(context: Context, audioType: AudioType) {
    this.audioType = audioType
  }
}
