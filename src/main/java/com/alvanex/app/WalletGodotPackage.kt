/*
 * Exposes the Godot scene to React Native as a WalletProcessSceneModule named GPCGodotScene, which
 * is bound to WalletGodotActivity. No view managers are registered.
 */
package com.alvanex.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

internal class WalletGodotPackage : ReactPackage {
  override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> =
    listOf(
      WalletProcessSceneModule(
        context,
        "GPCGodotScene",
        WalletGodotActivity::class.java,
      ),
    )

  override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}
