/*
 * Drives GPCTuanjieSceneModule from the app's React host under Robolectric, with each test playing
 * the scene's side by hand. A test calls the module with a JsPromise and reads the messages that
 * UnityPlayer recorded to learn request and operation ids. It then answers through
 * TuanjieSceneEvents.emit with those ids, and the module settles the promise. Results are checked
 * in three places: the promise's value or code, the events that app.events collected from the
 * device event emitter, and the visible views under the activity's content. open() bundles the
 * boot, LoadScene read, ready and await steps that most tests start from.
 */
package com.alvanex.app

import android.content.ComponentCallbacks2
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.facebook.react.bridge.DynamicFromObject
import com.unity3d.player.UnityPlayer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDisplayManager

/** The embedded Tuanjie scene. The tests play the scene's part through TuanjieSceneEvents. */
@RunWith(RobolectricTestRunner::class)
class TuanjieSceneTest {
  /**
   * Each test instance builds its own app. The After method destroys its host and idles the
   * looper.
   */
  private val app = TestApp()
  private val scene = app.module<GPCTuanjieSceneModule>("GPCTuanjieScene")
  /**
   * The session id is "session_" followed by 32 "a" characters, 40 characters in all. The
   * controller test shows that a sessionId such as "a/b" is refused with -32602.
   */
  private val session = "session_" + "a".repeat(32)
  private val origin = "https://game.example"

  @After
  fun close() = app.close()

  /**
   * Parses the JSON payload at index 2 of the latest message whose method, at index 1, matches.
   * last throws NoSuchElementException when no such message was sent, which fails the test.
   */
  private fun sent(method: String): JSONObject =
    JSONObject(UnityPlayer.sentMessages().last { it[1] == method }[2])

  private fun content(): ViewGroup = app.activity.findViewById(android.R.id.content)!!

  /**
   * Collects visible views of the type depth first, the root before its children. A ViewGroup that
   * is not visible hides its whole subtree, so views the module hid count as absent.
   */
  private fun <T : View> find(type: Class<T>, root: View = content()): List<T> = buildList {
    if (type.isInstance(root) && root.visibility == View.VISIBLE) add(type.cast(root)!!)
    if (root is ViewGroup && root.visibility == View.VISIBLE) {
      for (index in 0 until root.childCount) addAll(find(type, root.getChildAt(index)))
    }
  }

  /** Opens a scene with a model session and plays its boot and ready; returns the request id. */
  private fun open(sceneId: String = "unity-probe", vararg extra: Pair<String, Any?>): String {
    // extra is spread after the three fixed options, and mapOf keeps the last value for a key, so
    // extra can also replace one of them.
    val options = jsMap("sceneId" to sceneId, "sessionId" to session, "origin" to origin, *extra)
    val opened = JsPromise()
    // The promise stays open here and resolves only after the ready event below.
    scene.loadScene(DynamicFromObject(options), opened)
    TuanjieSceneEvents.emit("boot", "", "", "")
    // Boot is emitted and the looper idled before LoadScene is read, so the module's message is
    // there for sent() to find.
    idle()
    val requestId = sent("LoadScene").getString("requestId")
    // The ready echoes the LoadScene's requestId and the same sceneId. Version "1" resolves the
    // open, while the next test shows "2" settling it with -32603 instead.
    TuanjieSceneEvents.emit("ready", requestId, sceneId, "1")
    opened.await()
    // The resolved map holds exactly the sceneId and the version from the ready event.
    assertEquals(mapOf("sceneId" to sceneId, "version" to "1"), opened.map())
    return requestId
  }

  @Test
  fun aSceneOpensOnItsReadyEventAndItsExitButtonEndsTheGameSession() {
    // getCapabilities reports models as true before any scene is open.
    assertEquals(true, call { scene.getCapabilities(it) }.map()["models"])
    open()
    // single() fails on zero or several overlays, so exactly one overlay must be shown after the
    // open.
    val overlay = find(SceneOverlay::class.java).single()
    assertEquals("游戏画面", find(UnityPlayer::class.java, overlay).single().contentDescription)
    // The exit click emits one GPCGameExitEvent carrying only the session id and removes the
    // overlay. idle runs the looper before the checks.
    find(SceneExitButton::class.java, overlay).single().performClick()
    idle()
    assertEquals(listOf(mapOf("sessionId" to session)), app.events("GPCGameExitEvent"))
    assertTrue(find(SceneOverlay::class.java).isEmpty())
  }

  @Test
  fun openRejectsBadOptionsAndASecondOpenAndSettlesOnTheScenesOwnEnd() {
    // Each of these option maps is refused with -32602. They are: a sceneId starting with a dash,
    // orientation "sideways", an origin without a sessionId, and a loadingImageUrl without one.
    for (options in listOf(
      jsMap("sceneId" to "-bad"),
      jsMap("sceneId" to "unity-probe", "orientation" to "sideways"),
      jsMap("sceneId" to "unity-probe", "origin" to origin),
      jsMap("sceneId" to "unity-probe", "loadingImageUrl" to "https://game.example/a.png"),
    )) {
      assertEquals("-32602", call { scene.loadScene(DynamicFromObject(options), it) }.code)
    }
    // A well-formed but different sceneId, "other", is refused with 4100 rather than -32602.
    assertEquals("4100", call { scene.loadScene(DynamicFromObject(jsMap("sceneId" to "other")), it) }.code)

    val first = JsPromise()
    scene.loadScene(DynamicFromObject(jsMap("sceneId" to "unity-probe")), first)
    // While the first open is still waiting, a second open of the same scene is refused with
    // -32000.
    assertEquals("-32000", call { scene.loadScene(DynamicFromObject(jsMap("sceneId" to "unity-probe")), it) }.code)
    TuanjieSceneEvents.emit("boot", "", "", "")
    idle()
    // A ready with another version closes the scene instead of resolving it.
    TuanjieSceneEvents.emit("ready", sent("LoadScene").getString("requestId"), "unity-probe", "2")
    assertEquals("-32603", first.await().code)

    val second = JsPromise()
    scene.loadScene(DynamicFromObject(jsMap("sceneId" to "unity-probe")), second)
    idle()
    // sent() takes the latest LoadScene message, which is this open's, so the close below names
    // this request.
    val requestId = sent("LoadScene").getString("requestId")
    TuanjieSceneEvents.emit("close", requestId, "unity-probe", "")
    // A close from the scene rejects the open with 4001. The module then sends CancelScene with
    // that requestId as the player's last message; drop(1) skips index 0, which is not checked.
    assertEquals("4001", second.await().code)
    assertEquals(listOf("CancelScene", requestId), UnityPlayer.sentMessages().last().drop(1))

    val third = JsPromise()
    scene.loadScene(DynamicFromObject(jsMap("sceneId" to "unity-probe")), third)
    // cancel is accepted while an open is pending and rejects it with 4001. A second cancel, with
    // nothing pending, resolves with accepted false.
    assertEquals(true, call { scene.cancel(it) }.map()["accepted"])
    assertEquals("4001", third.await().code)
    assertEquals(false, call { scene.cancel(it) }.map()["accepted"])
  }

  @Test
  fun prewarmParksTheRuntimeOffscreenUntilCancelledOrTrimmed() {
    assertEquals(true, call { scene.prewarm(it) }.map()["accepted"])
    assertEquals(true, call { scene.cancelPrewarm(it) }.map()["accepted"])
    // Prewarm and cancelPrewarm pair up: the first cancel is accepted, but a second one with
    // nothing parked is not.
    assertEquals(false, call { scene.cancelPrewarm(it) }.map()["accepted"])
    assertEquals(true, call { scene.prewarm(it) }.map()["accepted"])
    // A UI_HIDDEN trim drops the parked runtime, so after idling the cancel finds nothing to
    // cancel.
    scene.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
    idle()
    assertEquals(false, call { scene.cancelPrewarm(it) }.map()["accepted"])
    // A prewarmed runtime opens the scene at once on its next boot.
    open()
  }

  @Test
  fun theLoadingPageShowsUntilReadyHidesTimesOutAndExits() {
    // The loading page takes a sessionId, an origin and a url on that origin. A url elsewhere is
    // refused with 4100 below.
    val options = jsMap("sessionId" to session, "origin" to origin, "url" to "$origin/loading")
    val shown = JsPromise()
    // The promise resolves only when the page finishes loading, which the test plays through the
    // WebView's client.
    scene.showLoading(options, shown)
    val page = find(WebView::class.java).single()
    // Robolectric's WebView shadow records the url that the module loaded.
    assertEquals("$origin/loading", shadowOf(page).lastLoadedUrl)
    shadowOf(page).webViewClient.onPageFinished(page, "$origin/loading")
    assertEquals(true, shown.await().map()["accepted"])
    // hideLoading accepts, and afterwards no WebView is shown.
    assertEquals(true, call { scene.hideLoading(jsMap("sessionId" to session), it) }.map()["accepted"])
    assertTrue(find(WebView::class.java).isEmpty())

    // The unknown key "extra" makes hideLoading refuse with -32602.
    assertEquals("-32602", call { scene.hideLoading(jsMap("sessionId" to session, "extra" to 1), it) }.code)
    assertEquals("4100", call { scene.showLoading(jsMap("sessionId" to session, "origin" to origin, "url" to "https://other.example/"), it) }.code)

    val late = JsPromise()
    scene.showLoading(options, late)
    // With no page-finished call, moving the looper's clock on by 10 s settles this show with
    // -32000.
    idleFor(10_000)
    assertEquals("-32000", late.await().code)

    val away = JsPromise()
    scene.showLoading(options, away)
    // A page that starts loading an address on another origin settles the show with 4100 and is
    // removed.
    find(WebView::class.java).single().let { shadowOf(it).webViewClient.onPageStarted(it, "https://other.example/", null) }
    assertEquals("4100", away.await().code)
    assertTrue(find(WebView::class.java).isEmpty())

    // This promise is ignored. The check is that the loading page's own exit button emits the
    // session's GPCGameExitEvent and removes the page.
    scene.showLoading(options, JsPromise())
    find(SceneExitButton::class.java).single().performClick()
    idle()
    assertEquals(listOf(mapOf("sessionId" to session)), app.events("GPCGameExitEvent"))
    assertTrue(find(WebView::class.java).isEmpty())
  }

  @Test
  fun modelsLoadPlayAndRemoveThroughTheScenesReplies() {
    // Before any scene is open, removeModel is refused with 4001.
    assertEquals("4001", call { scene.removeModel(jsMap("sessionId" to session, "modelId" to "m"), it) }.code)
    val requestId = open()
    val loaded = JsPromise()
    scene.loadModel(jsMap("sessionId" to session, "modelId" to "hero", "url" to "$origin/hero.glb"), loaded)
    val load = sent("LoadModel")
    assertEquals("$origin/hero.glb", load.getString("url"))
    val reply = JSONObject().put("operationId", load.getString("operationId")).put("modelId", "hero")
    // JSONObject(reply.toString()) makes a copy, so "animations" is added to the copy only. reply
    // itself is reused for the play reply below.
    TuanjieSceneEvents.emit("model", requestId, "unity-probe", JSONObject(reply.toString()).put("animations", JSONArray(listOf("idle", "run"))).toString())
    // The reply carried operationId, modelId and animations, and the promise resolves with modelId
    // and animations only.
    assertEquals(mapOf("modelId" to "hero", "animations" to listOf("idle", "run")), loaded.await().map())

    val played = JsPromise()
    scene.playAnimation(jsMap("sessionId" to session, "modelId" to "hero", "clip" to "run", "loop" to true), played)
    // The reused reply now holds modelId, PlayAnimation's operationId and accepted. The promise
    // resolves with accepted alone, so modelId is not passed on here.
    TuanjieSceneEvents.emit("model", requestId, "unity-probe", reply.put("operationId", sent("PlayAnimation").getString("operationId")).put("accepted", true).toString())
    assertEquals(mapOf("accepted" to true), played.await().map())

    val removed = JsPromise()
    scene.removeModel(jsMap("sessionId" to session, "modelId" to "hero"), removed)
    TuanjieSceneEvents.emit("model", requestId, "unity-probe", JSONObject().put("operationId", sent("RemoveModel").getString("operationId")).put("code", 7).toString())
    // A reply with a numeric code rejects the promise, and 7 becomes the string code "7".
    assertEquals("7", removed.await().code)

    // A model url on another origin is refused with 4100. A loop given as "yes" and a modelId
    // starting with an underscore are both refused with -32602.
    assertEquals("4100", call { scene.loadModel(jsMap("sessionId" to session, "modelId" to "x", "url" to "https://other.example/x.glb"), it) }.code)
    assertEquals("-32602", call { scene.playAnimation(jsMap("sessionId" to session, "modelId" to "x", "clip" to "run", "loop" to "yes"), it) }.code)
    assertEquals("-32602", call { scene.removeModel(jsMap("sessionId" to session, "modelId" to "_x"), it) }.code)
    // Closing the scene rejects the requests still waiting for the scene.
    val waiting = JsPromise()
    scene.removeModel(jsMap("sessionId" to session, "modelId" to "hero"), waiting)
    // No reply is emitted for this removeModel, so closeScene, taking the session id, is what
    // settles it.
    assertEquals(true, call { scene.closeScene(session, it) }.map()["accepted"])
    assertEquals("4001", waiting.await().code)
  }

  @Test
  fun worldOperationsAndARemoteSceneThatFinishesLoadingOnRequest() {
    // remoteScene is passed through open's extra and is copied into the LoadScene message.
    val requestId = open("arena", "remoteScene" to jsMap("url" to "$origin/world.json"))
    assertEquals("$origin/world.json", sent("LoadScene").getJSONObject("remoteScene").getString("url"))
    val cover = find(WalletGameLoadingCover::class.java)
    // Exactly one WalletGameLoadingCover is shown while the remote scene is unfinished.
    assertEquals(1, cover.size)
    assertEquals("-32602", call { scene.worldOperation("teleport", session, jsMap(), it) }.code)
    // The unknown operation "teleport" is refused with -32602, and so is FINISH_REMOTE_SCENE with
    // any payload key.
    assertEquals("-32602", call { scene.worldOperation(FINISH_REMOTE_SCENE, session, jsMap("x" to 1), it) }.code)

    val spawned = JsPromise()
    scene.worldOperation("spawnEntity", session, jsMap("entityId" to "e1"), spawned)
    val spawn = sent("WorldRequest")
    // The operation's payload goes out under "payload" in a WorldRequest message. The world reply,
    // matched by operationId, resolves with the reply's other fields.
    assertEquals("e1", spawn.getJSONObject("payload").getString("entityId"))
    TuanjieSceneEvents.emit("world", requestId, "arena", JSONObject().put("operationId", spawn.getString("operationId")).put("entityId", "e1").toString())
    assertEquals(mapOf("entityId" to "e1"), spawned.await().map())

    val finished = JsPromise()
    scene.worldOperation(FINISH_REMOTE_SCENE, session, jsMap(), finished)
    TuanjieSceneEvents.emit("world", requestId, "arena", JSONObject().put("operationId", sent("WorldRequest").getString("operationId")).put("accepted", true).toString())
    assertEquals(mapOf("accepted" to true), finished.await().map())
    // FINISH_REMOTE_SCENE is also sent as a WorldRequest, and after its accepted reply the cover
    // is gone.
    assertTrue(find(WalletGameLoadingCover::class.java).isEmpty())
  }

  @Test
  fun aWalletPadEmitsGamepadEventsOnceTheSceneIsReady() {
    // Capabilities report a controller as available and physical input as supported, but no custom
    // layout.
    assertEquals(mapOf("available" to true, "custom" to false, "physical" to true), call { scene.getControllerCapabilities(it) }.map())
    val layout = jsMap("type" to "wallet", "movement" to "dpad", "buttons" to listOf(mapOf("id" to "a", "label" to "跳")))
    val config = jsMap("sessionId" to session, "origin" to origin, "phone" to layout, "presentation" to jsMap("type" to "none"))
    // The layout is set before the scene opens, and its button is checked only after open.
    assertEquals(true, call { scene.setControllerLayout(config, it) }.map()["accepted"])
    open()
    val button = find(WalletPadButton::class.java).single()
    assertEquals("跳", button.text)
    button.performClick()
    assertEquals(
      listOf("connected", "button", "button"),
      app.events("GPCGamepadEvent").map { it["type"] },
    )
    // One click gives a press and a release: after "connected" come two button events, with
    // pressed true and then false.
    assertEquals(listOf(true, false), app.events("GPCGamepadEvent").drop(1).map { it["pressed"] })
    // With movement "dpad", one WalletStickView is shown.
    assertEquals(1, find(WalletStickView::class.java).size)

    call { scene.clearController(session, it) }
    assertTrue(find(WalletPadButton::class.java).isEmpty())
    // clearController removes the pad's buttons and emits "disconnected" last.
    assertEquals("disconnected", app.events("GPCGamepadEvent").last()["type"])
    val custom = jsMap("sessionId" to session, "origin" to origin, "phone" to jsMap("type" to "custom", "url" to "$origin/pad"), "presentation" to jsMap("type" to "none"))
    // A custom phone layout with a url is refused with 4200, and sessionId "a/b" with -32602.
    assertEquals("4200", call { scene.setControllerLayout(custom, it) }.code)
    assertEquals("-32602", call { scene.setControllerLayout(jsMap("sessionId" to "a/b"), it) }.code)
  }

  @Test
  fun aPhysicalGamepadsKeysBecomeGamepadEventsWhileTheSceneShows() {
    // Device id 7 is connected before open, and all its events below carry gamepadId "physical-7".
    connectGamepad(app.activity, 7)
    val none = jsMap("type" to "none")
    call { scene.setControllerLayout(jsMap("sessionId" to session, "origin" to origin, "phone" to none, "presentation" to none), it) }
    open()
    val overlay = find(SceneOverlay::class.java).single()
    for (code in listOf(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_DPAD_UP)) {
      // The overlay consumes both keys. BUTTON_A becomes button "a" pressed, and DPAD_UP becomes
      // axis "left" at x 0.0, y 1.0.
      assertTrue(overlay.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, 7, 0)))
    }
    val events = app.events("GPCGamepadEvent")
    assertEquals(listOf("physical-7"), events.map { it["gamepadId"] }.distinct())
    assertEquals(listOf("connected", "button", "axis"), events.map { it["type"] })
    assertEquals(listOf("a", true), listOf(events[1]["button"], events[1]["pressed"]))
    assertEquals(listOf("left", 0.0, 1.0), listOf(events[2]["axis"], events[2]["x"], events[2]["y"]))
    call { scene.cancel(it) }
    // cancel adds a button event and an axis event before "disconnected". drop(3) skips the first
    // connected, button and axis.
    assertEquals(listOf("button", "axis", "disconnected"), app.events("GPCGamepadEvent").drop(3).map { it["type"] })
  }

  @Test
  fun presentationWithoutAnExternalDisplayIsRefused() {
    val none = jsMap("type" to "none")
    call { scene.setControllerLayout(jsMap("sessionId" to session, "origin" to origin, "phone" to none, "presentation" to none, "presentationEnabled" to true), it) }
    // presentationEnabled is true but there is no external display, and before open the start is
    // refused with 4001.
    assertEquals("4001", call { scene.startPresentation(session, it) }.code)
    open()
    val status = call { scene.getPresentationStatus(session, it) }.map()
    // After open, the status reports enabled true, available false and state idle, and the start
    // is refused with 4200.
    assertEquals(listOf(true, false, "idle"), listOf(status["enabled"], status["available"], status["state"]))
    assertEquals("4200", call { scene.startPresentation(session, it) }.code)
    assertEquals("idle", call { scene.stopPresentation(session, it) }.map()["state"])
    val event = app.events("GPCGamePresentationEvent").last()
    // stopPresentation resolves with idle and emits a GPCGamePresentationEvent carrying the
    // session, enabled and state.
    assertEquals(listOf(session, true, "idle"), listOf(event["sessionId"], event["enabled"], event["state"]))
    // Another session id reports enabled false.
    assertEquals(false, call { scene.getPresentationStatus("other", it) }.map()["enabled"])
  }

  @Test
  fun aPresentationOnTheChosenExternalDisplayPresentsUntilStopped() {
    val none = jsMap("type" to "none")
    call { scene.setControllerLayout(jsMap("sessionId" to session, "origin" to origin, "phone" to none, "presentation" to none, "presentationEnabled" to true), it) }
    open()
    // Adds a 1920 by 1080 dp display of type 2 after the scene opens.
    ShadowDisplayManager.addDisplay("w1920dp-h1080dp", 2)
    val started = JsPromise()
    scene.startPresentation(session, started)
    // The start shows an alert dialog, and clicking item 0 picks the added display.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
    idle()
    // The shown Presentation's SurfaceView gets its surface at the display's size. The start then
    // settles as presenting with a 1920 by 1080 viewport.
    surfacePresentations()
    val status = started.await().map()
    assertEquals(listOf("presenting", mapOf("width" to 1920.0, "height" to 1080.0)), listOf(status["state"], status["viewport"]))
    assertEquals("idle", call { scene.stopPresentation(session, it) }.map()["state"])
  }
}
