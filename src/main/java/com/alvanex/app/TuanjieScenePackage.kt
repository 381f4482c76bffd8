/*
 * Registers GPCTuanjieSceneModule with React Native as a native module. It supplies no view
 * managers, so JavaScript reaches the scene only through that module.
 */
package com.alvanex.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

internal class TuanjieScenePackage : ReactPackage {
  override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> =
    listOf(GPCTuanjieSceneModule(context))

  override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}
