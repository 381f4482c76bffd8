/*
 * Exposes the Cocos scene to React Native as a WalletProcessSceneModule named GPCCocosScene, which
 * is bound to WalletCocosActivity. No view managers are registered.
 */
package com.alvanex.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

internal class WalletCocosPackage : ReactPackage {
  override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> =
    listOf(
      WalletProcessSceneModule(
        context,
        "GPCCocosScene",
        WalletCocosActivity::class.java,
      ),
    )

  override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}
