/*
 * Supplies the React packages for Babylon, which is just BabylonPackage.
 */
package com.alvanex.app

import com.babylonreactnative.BabylonPackage
import com.facebook.react.ReactPackage

internal fun walletBabylonPackages(): List<ReactPackage> = listOf(BabylonPackage())
