/*
 * Lists the React packages for Laya scenes. This version bundles no Laya scene host, so the list
 * is empty.
 */
package com.alvanex.app

import com.facebook.react.ReactPackage

internal fun walletLayaPackages(): List<ReactPackage> = emptyList()
