/*
 * Hosts a Cocos game in its own activity and reports to the launcher through a ResultReceiver
 * passed in the intent. On start it creates a mailbox directory and gives its path to the game's
 * JavaScript. It then adds an exit button and sends code 1 with a control receiver and the mailbox
 * path. Every exit goes through close, which sends one reason code. onDestroy sends 2 only when
 * close never ran, then kills the process.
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
   * Receives launcher commands on the main thread; code 5 closes the scene with reason 2.
   */
  private val control = object : ResultReceiver(Handler(Looper.getMainLooper())) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
      if (resultCode == 5) close(2)
    }
  }
  private var events: ResultReceiver? = null
  private var closed = false

  override fun onCreate(savedInstanceState: Bundle?) {
    events = intent.getParcelableExtra("com.alvanex.app.scene.events")
    // Applied before super.onCreate; when the extra is absent, the current orientation is kept.
    requestedOrientation = intent.getIntExtra(
      "com.alvanex.app.scene.orientation",
      requestedOrientation,
    )
    super.onCreate(savedInstanceState)
    val receiver = events
    // A missing receiver or a restored instance ends the scene with reason 4.
    if (receiver == null || savedInstanceState != null) {
      close(4)
      return
    }
    val mailbox = File(filesDir, "wallet-cocos-mailbox")
    if (!mailbox.isDirectory && !mailbox.mkdirs()) {
      close(4)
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
      setOnClickListener { close(3) }
    }
    // At density 2.0, 44 dp becomes 88 px and 4 dp becomes 8 px; the fraction is truncated.
    val size = dp(44)
    val inset = dp(4)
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
      1,
      Bundle().apply {
        putParcelable(
          "com.alvanex.app.scene.control",
          WalletGameHostMessage.remote(control),
        )
        putString("com.alvanex.app.scene.root", mailbox.absolutePath)
      },
    )
  }

  @Deprecated("Legacy back dispatch is required by the Cocos activity")
  override fun onBackPressed() {
    close(3)
  }

  override fun onDestroy() {
    // If close never ran, the launcher still receives code 2 before the process is killed.
    if (!closed) events?.send(2, Bundle.EMPTY)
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
