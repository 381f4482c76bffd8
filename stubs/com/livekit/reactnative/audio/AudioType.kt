// Stand-in for LiveKit's React Native SDK (see README, "Stand-ins"): how live room audio is played.
package com.livekit.reactnative.audio

sealed class AudioType {
  /** Audio played as media, as the app's live rooms play it. */
  class MediaAudioType : AudioType()
}
