/*
 * The on-screen layer of one Tuanjie runtime over the activity's content. It holds the player's
 * view, the controller overlay, the loading cover and the exit button, and owns what a showing
 * scene changes: the system bars, the requested orientation, the physical gamepads and the
 * external display presentation. attach and detach add and remove the layer; show makes it visible
 * with the loading cover, finishLoading takes the cover away, and hide puts back what show changed.
 * The exit button calls onExit while the scene is loading and onExitScene once it has loaded.
 */
package com.alvanex.app

import android.graphics.Color
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.react.bridge.WritableMap

internal class SceneOverlay(
  context: MainActivity,
  private val parent: ViewGroup,
  private val player: TuanjiePlayerHandle,
  private val onExit: () -> Unit,
  private val onExitScene: () -> Unit,
) : FrameLayout(context) {
  private val activity = context
  private val cover = WalletGameLoadingCover(context)
  private val controls = WalletGameControllerOverlay(context)
  private var loading = false
  private var bars: WalletBars? = null
  private var previousOrientation: Int? = null
  private var controller: WalletGameControllerConfig? = null
  private var emitInput: (WritableMap) -> Unit = {}
  private var emitPresentation: (WritableMap) -> Unit = {}
  private var gamepads: WalletPhysicalGamepads? = null
  private var presentation: WalletGamePresentation? = null
  private var presenting = false

  init {
    visibility = GONE
    isFocusable = true
    isFocusableInTouchMode = true
    setBackgroundColor(Color.BLACK)
    val match = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    (player.view.parent as? ViewGroup)?.removeView(player.view)
    player.view.contentDescription = context.getString(R.string.game_view_content_description)
    addView(player.view, match)
    addView(controls, LayoutParams(match))
    addView(cover, LayoutParams(match))
    SceneExitButton(context).apply {
      contentDescription = "退出游戏"
      isFocusable = true
      setOnClickListener { if (loading) onExit() else onExitScene() }
    }.addTo(this)
  }

  fun attach() {
    if (getParent() == null) parent.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
  }

  fun detach() {
    hide()
    clearController()
    presentation = null
    (getParent() as? ViewGroup)?.removeView(this)
  }

  fun show(loadingImageUrl: String?, orientation: Int) {
    if (bars == null) bars = WalletBars(activity.window).also { it.hide() }
    applyOrientation(orientation)
    loading = true
    cover.show(loadingImageUrl)
    visibility = VISIBLE
    bringToFront()
    requestFocus()
  }

  /** 0 means the scene asked for no orientation, and the activity's own stays. */
  fun applyOrientation(orientation: Int) {
    if (orientation == 0) return
    if (previousOrientation == null) previousOrientation = activity.requestedOrientation
    activity.requestedOrientation = orientation
  }

  fun finishLoading() {
    loading = false
    cover.clear()
  }

  fun hide() {
    loading = false
    cover.clear()
    releaseInput()
    visibility = GONE
    bars?.restore()
    bars = null
    previousOrientation?.let { activity.requestedOrientation = it }
    previousOrientation = null
  }

  fun configureController(
    config: WalletGameControllerConfig,
    emitInput: (WritableMap) -> Unit,
    emitPresentation: (WritableMap) -> Unit,
  ) {
    controller = config
    this.emitInput = emitInput
    this.emitPresentation = emitPresentation
    val display = presentation ?: WalletGamePresentation(activity, player, ::presentationChanged)
      .also { presentation = it }
    display.setEnabled(config.presentationEnabled)
    if (gamepads?.sessionId != config.sessionId) {
      gamepads?.dispose()
      gamepads = WalletPhysicalGamepads(activity, config.sessionId, emitInput)
    }
    controls.show(config, presenting, emitInput)
  }

  fun clearController() {
    controller = null
    releaseInput()
    presentation?.setEnabled(false)
  }

  fun presentationStatus(): WalletPresentationStatus =
    presentation?.status() ?: WalletPresentationStatus()

  fun startPresentation(callback: (String?, String?) -> Unit) {
    val display = presentation ?: return callback("4200", "游戏尚未启用投屏")
    display.start(callback)
  }

  fun stopPresentation() {
    presentation?.stop()
  }

  /** While presenting, the phone shows the config's presentation layout instead of its phone one. */
  private fun presentationChanged(status: WalletPresentationStatus) {
    val now = status.state == "presenting"
    val changed = now != presenting
    presenting = now
    val config = controller ?: return
    emitPresentation(status.toMap(config.sessionId))
    if (changed) controls.show(config, presenting, emitInput)
  }

  private fun releaseInput() {
    controls.clear()
    gamepads?.dispose()
    gamepads = null
  }

  override fun dispatchKeyEvent(event: KeyEvent): Boolean =
    gamepads?.handleKey(event) == true || super.dispatchKeyEvent(event)

  override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean =
    gamepads?.handleMotion(event) == true || super.dispatchGenericMotionEvent(event)

  override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
    super.onSizeChanged(width, height, oldWidth, oldHeight)
    presentation?.updateViewport()
  }
}
