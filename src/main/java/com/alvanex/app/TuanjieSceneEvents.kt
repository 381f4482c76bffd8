/*
 * Gives Java code a static entry point that passes scene event fields unchanged to
 * TuanjieSceneController.postEvent.
 */
package com.alvanex.app

internal object TuanjieSceneEvents {
  @JvmStatic
  fun emit(event: String, requestId: String, sceneId: String, contentVersion: String) {
    TuanjieSceneController.postEvent(event, requestId, sceneId, contentVersion)
  }
}
