/*
 * The model operations that JavaScript can ask of the Tuanjie scene: the player message that
 * carries each one, and the exact option keys that TuanjieModelRequests.submit accepts for it.
 */
package com.alvanex.app

enum class TuanjieModelOperation(val message: String, val parameterKeys: Set<String>) {
  LOAD("LoadModel", setOf("sessionId", "modelId", "url")),
  PLAY("PlayAnimation", setOf("sessionId", "modelId", "clip", "loop")),
  REMOVE("RemoveModel", setOf("sessionId", "modelId")),
}
