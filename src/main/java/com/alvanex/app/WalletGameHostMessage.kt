/*
 * Shared keys and action names for host–scene messaging, integer result codes from READY to
 * CANCEL, and remote, which copies a ResultReceiver by writing it to a Parcel and reading it back.
 */
package com.alvanex.app

import android.os.Parcel
import android.os.ResultReceiver

internal object WalletGameHostMessage {
  const val MAILBOX = "wallet-cocos-mailbox"
  const val CONTROL = "com.alvanex.app.scene.control"
  const val EVENTS = "com.alvanex.app.scene.events"
  const val ORIENTATION = "com.alvanex.app.scene.orientation"
  const val PLAYER_ROOT = "com.alvanex.app.scene.root"
  const val READY = 1
  const val CLOSED = 2
  const val EXITED_GAME = 3
  const val FAILED = 4
  const val CANCEL = 5

  fun remote(receiver: ResultReceiver): ResultReceiver {
    val parcel = Parcel.obtain()
    return try {
      // Round-trip through a Parcel so the returned receiver is its binder-backed copy.
      receiver.writeToParcel(parcel, 0)
      parcel.setDataPosition(0)
      ResultReceiver.CREATOR.createFromParcel(parcel)!!
    } finally {
      // The parcel is recycled in finally, so it is returned even when createFromParcel throws.
      parcel.recycle()
    }
  }
}
