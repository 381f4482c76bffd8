/*
 * Starts the Godot engine from a bundled pack. It picks the renderer from Vulkan support and
 * forwards a mailbox argument as a user argument after the separator. It reports an engine
 * force-quit on the UI thread.
 */
package com.alvanex.app

import org.godotengine.godot.Godot
import org.godotengine.godot.GodotFragment

class WalletGodotFragment : GodotFragment() {
  var engineStopped: (() -> Unit)? = null

  override fun getCommandLine(): MutableList<String> {
    val hasVulkan = requireContext().packageManager.hasSystemFeature(
      "android.hardware.vulkan.level"
    )
    return mutableListOf(
      "--main-pack", "res://wallet-godot.pck",
      "--rendering-method", if (hasVulkan) "mobile" else "gl_compatibility",
      "--rendering-driver", if (hasVulkan) "vulkan" else "opengl3",
      "--", "--wallet-mailbox=${requireArguments().getString("mailbox", "")}"
    )
  }

  override fun onGodotForceQuit(instance: Godot) {
    // Nothing is invoked if the fragment is no longer attached to an activity.
    activity?.runOnUiThread { engineStopped?.invoke() }
  }
}
