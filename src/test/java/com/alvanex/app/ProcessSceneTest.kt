package com.alvanex.app

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import com.cocos.lib.CocosJavascriptJavaBridge
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements

/**
 * Robolectric's own ResultReceiver shadow calls onReceiveResult on the receiver that send is
 * called on, so the Parcel copy that the app hands to the scene (WalletGameHostMessage.remote)
 * would drop every report. This shadow implements nothing: send runs the framework's code, which
 * passes the result to the original receiver's handler as on a device.
 */
@Implements(android.os.ResultReceiver::class)
class FrameworkResultReceiver

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FrameworkResultReceiver::class])
class ProcessSceneTest {
  private val app = TestApp()
  private val cocos = app.module<WalletProcessSceneModule>("GPCCocosScene")

  /** JavaScript's prepareMailbox, and the scene activity that it started. */
  private fun <T : android.app.Activity> launch(
    scene: WalletProcessSceneModule,
    type: Class<T>,
    sessionId: String,
    build: (ActivityController<T>) -> Unit = { it.setup() },
  ): Pair<ActivityController<T>, JsPromise> {
    val prepared = JsPromise()
    scene.prepareMailbox(sessionId, prepared)
    idle()
    val intent: Intent = shadowOf(app.activity).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).also(build) to prepared
  }

  private fun mailboxUri(activity: android.app.Activity) =
    Uri.fromFile(File(activity.filesDir, "wallet-cocos-mailbox").canonicalFile).toString()

  @Test
  fun aCocosSceneHandsItsMailboxToTheGameAndJavaScriptAndEndsFromItsExitButton() {
    val (scene, prepared) = launch(cocos, WalletCocosActivity::class.java, "match-42")
    assertEquals(mailboxUri(scene.get()), prepared.await().value)
    val script = "globalThis.walletCocosMailbox = " +
      JSONObject.quote(File(scene.get().filesDir, "wallet-cocos-mailbox").absolutePath)
    val deadline = System.currentTimeMillis() + 5_000
    while (script !in CocosJavascriptJavaBridge.evaluatedScripts() && System.currentTimeMillis() < deadline) {
      Thread.sleep(5)
    }
    assertTrue(script in CocosJavascriptJavaBridge.evaluatedScripts())
    assertNull(call { cocos.startMailbox(prepared.value as String, "match-42", it) }.code)

    val ready = JsPromise()
    cocos.waitForMailboxFile("match-42", "round-1/ready.json", ready)
    idleFor(100)
    assertFalse(ready.settled)
    File(scene.get().filesDir, "wallet-cocos-mailbox/round-1").apply { mkdirs() }
      .resolve("ready.json").writeText("{}")
    idleFor(35)
    assertTrue(ready.settled)
    assertNull(ready.code)

    val content = scene.get().findViewById<ViewGroup>(android.R.id.content)!!
    val exit = (0 until content.childCount).map(content::getChildAt).filterIsInstance<SceneExitButton>().single()
    assertTrue(exit.performClick())
    idle()
    assertEquals(listOf(mapOf("sessionId" to "match-42")), app.events("GPCGameExitEvent"))
    assertTrue(scene.get().isFinishing)
    app.close()
  }

  @Test
  fun mailboxCallsOutsideTheCurrentLaunchAreRefused() {
    assertEquals("4100", call { cocos.prepareMailbox("a/b", it) }.code)
    val (_, prepared) = launch(cocos, WalletCocosActivity::class.java, "match-42")
    val root = prepared.await().value as String
    assertEquals("-32000", call { cocos.prepareMailbox("match-43", it) }.code)
    assertEquals("4100", call { cocos.startMailbox(root, "match-43", it) }.code)
    assertEquals("4100", call { cocos.startMailbox("file:///data/other", "match-42", it) }.code)
    assertEquals("4100", call { cocos.waitForMailboxFile("match-43", "round-1/ready.json", it) }.code)
    assertEquals("4100", call { cocos.waitForMailboxFile("match-42", "../ready.json", it) }.code)
    app.close()
  }

  @Test
  fun aWalletReplyRunsOnlyInTheSessionsWebViewAtTheExpectedOrigin() {
    launch(cocos, WalletCocosActivity::class.java, "match-42-7").second.await()
    val page = WebView(app.activity).apply { tag = "wallet-game-match-42" }
    app.activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(page)
    page.loadUrl("https://play.example.com/game/index.html")

    fun reply(sessionId: String, origin: String, script: String) =
      call { cocos.evaluateWalletReply(sessionId, origin, script, it) }.value
    assertEquals(false, reply("match-42-7", "https://play.example.com:8443", "other-port()"))
    assertEquals(false, reply("match-42-7", "http://play.example.com", "other-scheme()"))
    assertEquals(false, reply("match-42-8", "https://play.example.com", "other-session()"))
    assertEquals(null, shadowOf(page).lastEvaluatedJavascript)
    assertEquals(true, reply("match-42-7", "https://PLAY.example.com:443", "walletReply(1)"))
    assertEquals("walletReply(1)", shadowOf(page).lastEvaluatedJavascript)
    page.tag = null
    assertEquals(false, reply("match-42-7", "https://play.example.com", "no-view()"))
    app.close()
  }

  @Test
  fun cancelAsksTheSceneToClose() {
    val (scene, prepared) = launch(cocos, WalletCocosActivity::class.java, "match-42")
    prepared.await()
    assertEquals(mapOf("accepted" to true), call { cocos.cancel(it) }.map())
    idle()
    assertTrue(scene.get().isFinishing)
    assertEquals(mapOf("accepted" to false), call { cocos.cancel(it) }.map())
    assertEquals(emptyList<Any>(), app.events("GPCGameExitEvent"))
    app.close()
  }

  /**
   * Godot's engine (libgodot_android.so) does not load on a desktop JVM: the engine fragment's
   * onCreate stops in GodotLib's static initializer. The scene's report is posted after the
   * fragment transaction, so the looper is run past that failure, and past no other.
   */
  @Test
  fun aGodotSceneReportsItsMailboxAsTheActivityIsCreated() {
    val godot = app.module<WalletProcessSceneModule>("GPCGodotScene")
    val (scene, prepared) = launch(godot, WalletGodotActivity::class.java, "match-42") { it.create() }
    val deadline = System.currentTimeMillis() + 5_000
    while (!prepared.settled && System.currentTimeMillis() < deadline) {
      try {
        idle()
      } catch (error: UnsatisfiedLinkError) {
        if ("godot_android" !in error.message.orEmpty()) throw error
      }
    }
    assertEquals(mailboxUri(scene.get()), prepared.value)
    app.close()
  }
}
