/*
 * Hosts a Cocos game in its own activity and reports to the launcher through a ResultReceiver
 * passed in the intent. On start it creates a mailbox directory and gives its path to the game's
 * JavaScript. It then adds an exit button and sends READY with a control receiver and the mailbox
 * path. Every exit goes through close, which sends one reason code. onDestroy sends CLOSED only
 * when close never ran, then kills the process.
 */
package com.alvanex.app

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.ResultReceiver
import android.view.Gravity
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.cocos.lib.CocosActivity
import com.cocos.lib.CocosHelper
import com.cocos.lib.CocosJavascriptJavaBridge
import java.io.File
import org.json.JSONObject

internal class WalletCocosActivity : CocosActivity() {
  /**
   * Receives launcher commands on the main thread; CANCEL closes the scene with CLOSED.
   */
  private val control = object : ResultReceiver(Handler(Looper.getMainLooper())) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
      if (resultCode == WalletGameHostMessage.CANCEL) close(WalletGameHostMessage.CLOSED)
    }
  }
  private var events: ResultReceiver? = null
  private var closed = false

  override fun onCreate(savedInstanceState: Bundle?) {
    events = intent.getParcelableExtra(WalletGameHostMessage.EVENTS)
    // Applied before super.onCreate; when the extra is absent, the current orientation is kept.
    requestedOrientation = intent.getIntExtra(
      WalletGameHostMessage.ORIENTATION,
      requestedOrientation,
    )
    super.onCreate(savedInstanceState)
    val receiver = events
    // A missing receiver or a restored instance ends the scene with FAILED.
    if (receiver == null || savedInstanceState != null) {
      close(WalletGameHostMessage.FAILED)
      return
    }
    val mailbox = File(filesDir, WalletGameHostMessage.MAILBOX)
    if (!mailbox.isDirectory && !mailbox.mkdirs()) {
      close(WalletGameHostMessage.FAILED)
      return
    }
    // The path is quoted as a JSON string literal and evaluated on the Cocos game thread.
    CocosHelper.runOnGameThread {
      CocosJavascriptJavaBridge.evalString(
        "globalThis.walletCocosMailbox = ${JSONObject.quote(mailbox.absolutePath)}",
      )
    }

    val container = findViewById<FrameLayout>(android.R.id.content)
    val button = SceneExitButton(this).apply {
      contentDescription = "退出游戏"
      isFocusable = true
      setOnClickListener { close(WalletGameHostMessage.EXITED_GAME) }
    }
    // At density 2.0, 44 dp becomes 88 px and 4 dp becomes 8 px; the fraction is truncated.
    val size = dp(SceneExitButton.HIT_SIZE)
    val inset = dp(SceneExitButton.HIT_INSET)
    container.addView(button, FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END))
    ViewCompat.setOnApplyWindowInsetsListener(button) { _, insets ->
      val bars = insets.getInsets(
        WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout(),
      )
      (button.layoutParams as FrameLayout.LayoutParams).apply {
        topMargin = bars.top + inset
        marginEnd = bars.right + inset
        button.layoutParams = this
      }
      insets
    }
    receiver.send(
      WalletGameHostMessage.READY,
      Bundle().apply {
        putParcelable(
          WalletGameHostMessage.CONTROL,
          WalletGameHostMessage.remote(control),
        )
        putString(WalletGameHostMessage.PLAYER_ROOT, mailbox.absolutePath)
      },
    )
  }

  @Deprecated("Legacy back dispatch is required by the Cocos activity")
  override fun onBackPressed() {
    close(WalletGameHostMessage.EXITED_GAME)
  }

  override fun onDestroy() {
    // If close never ran, the launcher still receives CLOSED before the process is killed.
    if (!closed) events?.send(WalletGameHostMessage.CLOSED, Bundle.EMPTY)
    super.onDestroy()
    Process.killProcess(Process.myPid())
  }

  private fun close(reason: Int) {
    // The closed flag stops repeated closes, and the later onDestroy, from sending a second code.
    if (closed) return
    closed = true
    events?.send(reason, Bundle.EMPTY)
    finish()
  }

  private fun dp(value: Int): Int =
    (value * resources.displayMetrics.density).toInt()
}
