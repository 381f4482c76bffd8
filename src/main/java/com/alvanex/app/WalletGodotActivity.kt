/*
 * Hosts a Godot game in its own activity and reports to the launcher through a ResultReceiver
 * passed in the intent, as WalletCocosActivity does for Cocos. On start it creates a mailbox
 * directory and hands its path to the engine as the fragment's "mailbox" argument. It then adds an
 * exit button and sends READY with a control receiver and the mailbox path. Every exit goes
 * through close, which sends one reason code; an engine force-quit closes the scene as an exit.
 * onDestroy sends CLOSED only when close never ran, then kills the process.
 */
package com.alvanex.app

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.ResultReceiver
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import java.io.File

internal class WalletGodotActivity : FragmentActivity() {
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
    requestedOrientation = intent.getIntExtra(WalletGameHostMessage.ORIENTATION, requestedOrientation)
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
    val container = FrameLayout(this).apply { id = R.id.wallet_godot_container }
    setContentView(container)
    val engine = WalletGodotFragment().apply {
      arguments = Bundle().apply { putString("mailbox", mailbox.absolutePath) }
      engineStopped = { close(WalletGameHostMessage.EXITED_GAME) }
    }
    supportFragmentManager.beginTransaction().replace(R.id.wallet_godot_container, engine).commit()

    SceneExitButton(this).apply {
      contentDescription = "退出游戏"
      isFocusable = true
      setOnClickListener { close(WalletGameHostMessage.EXITED_GAME) }
    }.addTo(findViewById(android.R.id.content))
    receiver.send(
      WalletGameHostMessage.READY,
      Bundle().apply {
        putParcelable(WalletGameHostMessage.CONTROL, WalletGameHostMessage.remote(control))
        putString(WalletGameHostMessage.PLAYER_ROOT, mailbox.absolutePath)
      },
    )
  }

  @Deprecated("The engine fragment's host takes back the legacy way, as WalletCocosActivity does")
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
    if (closed) return
    closed = true
    events?.send(reason, Bundle.EMPTY)
    finish()
  }
}
