/*
 * Moves the player's rendering onto an external display that the user picks, and reports progress
 * as status snapshots. start shows a picker. attach then opens a GameOutput Presentation on the
 * chosen display. Its SurfaceView callbacks pass the surface to attachSurface, which redirects the
 * player there. confirmFrame then samples with PixelCopy until a frame is read and completes the
 * pending callback. Every failure, cancel, disconnect or stop goes through fail, which resets all
 * state, restores the player's phone surface, dismisses the Presentation and calls the pending
 * callback at most once. Listener events, timeouts and PixelCopy results are delivered on the main
 * looper.
 */
package com.alvanex.app

import android.app.AlertDialog
import android.app.Presentation
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Display
import android.view.PixelCopy
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/** Owns one authorized Android Presentation and the validated viewport of the Tuanjie player. */
internal class WalletGamePresentation(
  private val activity: MainActivity,
  private val player: TuanjiePlayerHandle,
  private val onChanged: (WalletPresentationStatus) -> Unit
) : DisplayManager.DisplayListener {
  /**
   * Display listener events, the first-frame timeout, frame retries and PixelCopy results are all
   * delivered through this handler.
   */
  private val main = Handler(Looper.getMainLooper())
  private val manager = activity.getSystemService(DisplayManager::class.java)
  /**
   * The display listener is registered only while this is true; while false, start finds no
   * candidates.
   */
  private var enabled = false
  private var output: GameOutput? = null
  private var surface: Surface? = null
  /**
   * Non-null means presenting; it is set only after a first frame has been sampled.
   */
  private var viewport: Pair<Int, Int>? = null
  /**
   * Latest valid surface size; it is copied into viewport when the first frame is confirmed or the
   * surface is resized.
   */
  private var dimensions: Pair<Int, Int>? = null
  /**
   * Callback of the start request in flight; non-null means connecting, and every path clears it
   * before invoking it.
   */
  private var pending: ((String?, String?) -> Unit)? = null
  private var confirmation: AlertDialog? = null
  /**
   * Set before presentOn, so fail restores the phone surface even when presentOn throws or returns
   * false.
   */
  private var surfaceAttached = false
  private var lastStatus: WalletPresentationStatus? = null
  /**
   * A single Runnable instance, so removeCallbacks in confirmFrame and fail can cancel it.
   */
  private val timeout = Runnable { fail("-32000", "等待大屏首帧超时") }

  fun setEnabled(value: Boolean) {
    // Repeated calls are no-ops, which prevents registering the listener twice.
    if (enabled == value) return
    enabled = value
    if (value) {
      manager?.registerDisplayListener(this, main)
    } else {
      manager?.unregisterDisplayListener(this)
      stop()
    }
    notifyChanged()
  }

  fun status(): WalletPresentationStatus {
    // Falls back to the phone view's size; an unlaid-out view of 0x0 gives null.
    val size = player.view.let { Pair(it.width, it.height) }.takeIf {
      it.first > 0 && it.second > 0
    }
    return WalletPresentationStatus(
      enabled = enabled,
      available = enabled && displays().isNotEmpty(),
      state = when {
        viewport != null -> "presenting"
        pending != null -> "connecting"
        else -> "idle"
      },
      viewport = viewport ?: size
    )
  }

  fun updateViewport() {
    notifyChanged()
  }

  fun start(onComplete: (String?, String?) -> Unit) {
    // When already presenting, the call succeeds at once without showing a picker.
    if (viewport != null) return onComplete(null, null)
    // A second request while connecting is rejected; it does not replace the first callback.
    if (pending != null) return onComplete("-32000", "投屏正在连接")
    val candidates = if (enabled) displays() else emptyList()
    if (candidates.isEmpty() || activity.isFinishing || activity.isDestroyed) {
      return onComplete("4200", "没有可用的独立外屏")
    }
    pending = onComplete
    notifyChanged()
    // The user picks the external display explicitly.
    val choices = candidates.map(Display::getName).toTypedArray()
    val request = AlertDialog.Builder(activity)
      .setTitle("选择游戏投屏终端")
      .setItems(choices) { _, index ->
        confirmation = null
        // Cleared before attaching so a later fail does not dismiss the already-closed picker
        // again.
        attach(candidates[index])
      }
      .setNegativeButton("取消") { _, _ ->
        fail("4001", "用户已取消投屏")
      }
      .setOnCancelListener { fail("4001", "用户已取消投屏") }
      .create()
    confirmation = request
    try {
      request.show()
    } catch (error: RuntimeException) {
      Log.e(LOG_TAG, "Could not ask for presentation confirmation", error)
      fail("4200", "无法打开投屏终端选择")
    }
  }

  private fun attach(display: Display) {
    // The display may have gone away, or the request may have ended, while the picker was open.
    if (pending == null || displays().none { it.displayId == display.displayId }) {
      return fail("4200", "投屏终端已断开")
    }
    try {
      val created = GameOutput(activity, display)
      output = created
      // fail nulls output before dismissing, so the dismiss that fail itself causes is ignored
      // here.
      created.setOnDismissListener {
        if (output === created) fail("4001", "投屏终端已断开")
      }
      // Fails the request if no first frame is confirmed in time.
      main.postDelayed(timeout, FIRST_FRAME_TIMEOUT_MS)
      created.show()
    } catch (error: RuntimeException) {
      Log.e(LOG_TAG, "Could not open external Tuanjie display", error)
      fail("4200", "无法打开大屏")
    }
  }

  private fun attachSurface(source: GameOutput, target: Surface, width: Int, height: Int) {
    if (output !== source || !target.isValid || width <= 0 || height <= 0) return
    // Recorded before the branch, so a resize while connecting still reaches viewport when the
    // frame is confirmed.
    dimensions = Pair(width, height)
    if (surface === target) {
      // Same surface resized: republish the viewport only once presenting.
      if (viewport != null) {
        viewport = dimensions
        notifyChanged()
      }
      return
    }
    try {
      surfaceAttached = true
      if (!player.presentOn(target)) {
        return fail("4200", "团结无法接管大屏")
      }
      // Stored only after presentOn succeeds; confirmFrame and its callbacks compare against it to
      // detect stale work.
      surface = target
      confirmFrame(source, target)
    } catch (error: RuntimeException) {
      Log.e(LOG_TAG, "Could not redirect the Tuanjie surface", error)
      fail("4200", "团结无法接管大屏")
    }
  }

  private fun confirmFrame(source: GameOutput, target: Surface) {
    // Each retry re-checks identity, so the loop stops once fail runs or the surface is replaced.
    if (output !== source || surface !== target || !target.isValid) return
    // Only the copy's result is used; the sampled pixels are never read.
    val sample = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
    try {
      PixelCopy.request(target, sample, { result ->
        sample.recycle()
        if (output !== source || surface !== target) return@request
        if (result == PixelCopy.SUCCESS) {
          // Retries run every 45 ms until success or the 8000 ms timeout, which allows about 177
          // attempts.
          main.removeCallbacks(timeout)
          viewport = dimensions
          // pending is cleared before notifying, so the status moves from connecting to presenting
          // in one snapshot.
          val done = pending
          pending = null
          notifyChanged()
          done?.invoke(null, null)
        } else {
          // Retry until a frame can be sampled from the external surface.
          main.postDelayed({ confirmFrame(source, target) }, FRAME_RETRY_MS)
        }
      }, main)
    } catch (error: RuntimeException) {
      // The result callback does not run on this path, so the bitmap is recycled here.
      sample.recycle()
      Log.e(LOG_TAG, "External surface frame could not be sampled", error)
      fail("4200", "无法读取大屏首帧")
    }
  }

  fun stop() {
    // When idle there is nothing pending, so this only resets state and notifies.
    fail("4001", "投屏已结束")
  }

  private fun fail(code: String, reason: String) {
    // Taken and cleared first, so re-entrant fail calls from the dismiss or surfaceDestroyed
    // callbacks complete nothing.
    val done = pending
    pending = null
    main.removeCallbacks(timeout)
    confirmation?.dismiss()
    confirmation = null
    val previous = output
    output = null
    surface = null
    dimensions = null
    viewport = null
    if (surfaceAttached) {
      surfaceAttached = false
      try {
        player.presentOn(null)
      } catch (error: RuntimeException) {
        Log.e(LOG_TAG, "Could not restore the phone Tuanjie surface", error)
      }
    }
    // Dismissed after output is nulled, so this Presentation's own callbacks skip fail.
    previous?.dismiss()
    notifyChanged()
    // Invoked last, so the caller sees the idle state already published.
    done?.invoke(code, reason)
  }

  /**
   * Presentation-category displays, excluding the built-in display and any that are no longer
   * valid.
   */
  private fun displays() =
    manager?.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
      // This Presentation is deliberately independent from the phone's UI.
      ?.filter { it.displayId != Display.DEFAULT_DISPLAY && it.isValid }
      .orEmpty()

  private fun notifyChanged() {
    val next = status()
    // Skips emission when the new snapshot equals the last one sent.
    if (lastStatus == next) return
    lastStatus = next
    onChanged(next)
  }

  override fun onDisplayAdded(displayId: Int) = notifyChanged()
  override fun onDisplayChanged(displayId: Int) {
    // Events for other displays only refresh availability.
    if (output?.display?.displayId != displayId) return notifyChanged()
    // The current display changed and is no longer a valid presentation display, so the session is
    // torn down.
    if (displays().none { it.displayId == displayId }) {
      fail("4001", "投屏终端已断开")
    } else {
      notifyChanged()
    }
  }
  override fun onDisplayRemoved(displayId: Int) {
    if (output?.display?.displayId == displayId) fail("4001", "投屏终端已断开")
    else notifyChanged()
  }

  /**
   * Full-screen Presentation holding one SurfaceView; it reports surface changes and destruction
   * back to the outer class.
   */
  private inner class GameOutput(context: Context, display: Display) :
    Presentation(context, display), SurfaceHolder.Callback {
    override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      val target = window
      // NOT_FOCUSABLE leaves input focus with the phone window; KEEP_SCREEN_ON keeps the external
      // display awake.
      target?.addFlags(
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
      )
      target?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
      val game = SurfaceView(context)
      game.holder.addCallback(this)
      setContentView(game, ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
      ))
    }

    override fun onStart() {
      super.onStart()
      val target = window ?: return
      target.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
      // Lays the window out behind the system bars and hides them, so the SurfaceView covers the
      // whole display.
      WindowCompat.setDecorFitsSystemWindows(target, false)
      WindowCompat.getInsetsController(target, target.decorView)
        .hide(WindowInsetsCompat.Type.systemBars())
    }

    /**
     * Nothing happens until surfaceChanged supplies a size.
     */
    override fun surfaceCreated(holder: SurfaceHolder) = Unit

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
      // Called after creation and again on every resize; attachSurface tells the two apart by
      // surface identity.
      attachSurface(this, holder.surface, width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
      if (output === this) fail("4001", "投屏终端已断开")
    }
  }

  private companion object {
    const val LOG_TAG = "GPCGamePresentation"
    const val FIRST_FRAME_TIMEOUT_MS = 8_000L
    const val FRAME_RETRY_MS = 45L
  }
}
