/*
 * Lists the React packages for Cocos scenes, which is only WalletCocosPackage.
 */
package com.alvanex.app

import com.facebook.react.ReactPackage

internal fun walletCocosPackages(): List<ReactPackage> = listOf(WalletCocosPackage())
