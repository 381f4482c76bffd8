/*
 * The start's host (see README, "Start"): the parts of a phone that Robolectric leaves out, played
 * as far as a calls file asks. The system gives the front activity window focus, launches the
 * activities that the app starts and brings the previous one back when they finish, reports
 * picture-in-picture changes, runs the work that WorkManager holds, and treats an exception in the
 * scene's own process as that process's crash; an external display gives a shown presentation its
 * surface. Entries play the system, the person, the devices, the Tuanjie scene's content, web
 * pages, the game's mailbox and the WebRTC module.
 */
package com.alvanex.app

import android.app.Activity
import android.app.Application
import android.app.PictureInPictureParams
import android.app.Presentation
import android.content.ComponentCallbacks2
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.cocos.lib.CocosJavascriptJavaBridge
import com.gardalor.WebRTCModule.WebRTCModuleCalls
import com.reactnativecommunity.webview.RNCWebViewWrapper
import com.unity3d.player.UnityPlayer
import java.io.File
import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers

/** Prints each script that the app evaluates in a WebView, with the page's address. */
@Implements(WebView::class)
class PrintedWebView : ShadowWebView() {
  @RealObject private lateinit var view: WebView

  @Implementation
  override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
    println(JSONObject().put("evaluated", script).put("url", view.url))
    super.evaluateJavascript(script, callback)
  }
}

/**
 * Keeps the picture-in-picture params that an activity last set, which the system reads when the
 * user leaves it.
 */
@Implements(Activity::class)
class PictureInPictureActivity : ShadowActivity() {
  var params: PictureInPictureParams? = null

  @Implementation
  protected fun setPictureInPictureParams(params: PictureInPictureParams) {
    this.params = params
  }
}

/** The SurfaceViews that the external display has given a surface. */
private val surfaced: MutableSet<SurfaceView> = Collections.newSetFromMap(WeakHashMap())

/**
 * The external display's part: a shown Presentation's SurfaceView, once attached to its window,
 * gets its surface once, created and then changed to the display's size. The surface is the
 * Presentation window's own, which Robolectric's PixelCopy samples.
 */
fun surfacePresentations() {
  for (shown in ShadowDialog.getShownDialogs().filterIsInstance<Presentation>().filter { it.isShowing }) {
    val view = first(shown.window!!.decorView, SurfaceView::class.java)?.takeIf { it.isAttachedToWindow && surfaced.add(it) } ?: continue
    val fake = shadowOf(view).fakeSurfaceHolder
    val surface = ReflectionHelpers.getField<Surface>(view.viewRootImpl, "mSurface")
    val holder = object : SurfaceHolder by fake {
      override fun getSurface() = surface
    }
    @Suppress("DEPRECATION") val size = Point().also(shown.display::getRealSize)
    fake.callbacks.toList().forEach { it.surfaceCreated(holder) }
    fake.callbacks.toList().forEach { it.surfaceChanged(holder, PixelFormat.RGBA_8888, size.x, size.y) }
  }
}

/** The first view of this type in the tree, its root included. */
private fun <T : View> first(view: View, type: Class<T>): T? =
  if (type.isInstance(view)) type.cast(view)
  else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { first(group.getChildAt(it), type) } }

class StartHost {
  private val context: Application = RuntimeEnvironment.getApplication()
  private val gravity: Sensor = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY)

  init {
    // The update setting: -DupdateUrl points the background check at a server on this machine.
    System.getProperty("updateUrl")?.let {
      shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
        .applicationInfo!!.metaData.putString("expo.modules.updates.EXPO_UPDATE_URL", it)
    }
    WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    shadowOf(context.getSystemService(SensorManager::class.java)).addSensor(gravity)
  }

  /** The live node, in the network namespace that the start runs in (see README). */
  val node = LiveNode.start(echo = true)

  val app = TestApp()

  /** An activity on the screen's stack; state 0 is stopped, 1 started, 2 resumed with focus. */
  private class Shown(val controller: ActivityController<out Activity>, var state: Int = 2) {
    val activity: Activity get() = controller.get()

    fun moveTo(target: Int) {
      if (state == 2 && target < 2) controller.windowFocusChanged(false).pause()
      if (state >= 1 && target < 1) controller.stop()
      if (state < 1 && target >= 1) controller.restart()
      if (state < 2 && target == 2) controller.resume().windowFocusChanged(true)
      state = target
    }
  }

  private val stack = mutableListOf(Shown(app.controller.windowFocusChanged(true)))
  private val front get() = stack.lastOrNull()
  private var pictureInPicture = false
  private val heldWork = mutableSetOf<UUID>()
  private var sentMessages = 0
  private var cocosScripts = 0
  private var screen: String? = null

  /** Runs the main looper (or its timers for the given time) and the system's part once. */
  fun step(millis: Long = 0) {
    inScene { if (millis > 0) idleFor(millis) else idle() }
    surfacePresentations()
    shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let(::launch)
    front?.takeIf { it.activity.isFinishing }?.let(::finish)
    front?.activity?.let {
      if (it.isInPictureInPictureMode != pictureInPicture) {
        pictureInPicture = it.isInPictureInPictureMode
        it.onPictureInPictureModeChanged(pictureInPicture, it.resources.configuration)
      }
    }
    val work = WorkManager.getInstance(context)
    for (held in work.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
      if (!heldWork.add(held.id)) continue
      println(JSONObject().put("system", "work").put("tags", JSONArray(held.tags.sorted())))
      WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(held.id)
    }
    // The live node's end of each connection that the app closes.
    generateSequence { node.received.poll() }.filterIsInstance<Pair<*, *>>().forEach { (code, reason) ->
      println(JSONObject().put("node", "close").put("code", code).put("reason", reason))
    }
    for (message in UnityPlayer.sentMessages().drop(sentMessages)) {
      println(JSONObject().put("player", JSONArray(message.toList())))
      sentMessages += 1
    }
    for (script in CocosJavascriptJavaBridge.evaluatedScripts().drop(cocosScripts)) {
      println(JSONObject().put("cocos", script))
      cocosScripts += 1
    }
  }

  /** An exception in an activity of the scene's own process crashes that process, not the app's. */
  private fun inScene(block: () -> Unit) {
    try {
      block()
    } catch (error: Throwable) {
      val shown = front ?: throw error
      val process = context.packageManager.getActivityInfo(shown.activity.componentName, 0).processName
      if (process == context.packageName) throw error
      val cause = generateSequence(error) { it.cause }.last()
      println(JSONObject().put("crash", process).put("error", cause.toString()))
      stack.remove(shown)
      front?.moveTo(2)
    }
  }

  @Suppress("UNCHECKED_CAST")
  private fun launch(intent: android.content.Intent) {
    val previous = front
    previous?.moveTo(1)
    val type = Class.forName(intent.component!!.className) as Class<out Activity>
    inScene {
      val next = Shown(Robolectric.buildActivity(type, intent))
      stack.add(next)
      next.controller.setup().windowFocusChanged(true)
    }
    previous?.takeIf { it in stack && it !== front }?.moveTo(0)
  }

  /** The previous activity comes back when a shown one finishes; in the background nothing shows. */
  private fun finish(done: Shown) {
    val shown = done.state > 0
    done.moveTo(minOf(done.state, 1))
    stack.remove(done)
    if (shown) front?.moveTo(2)
    done.moveTo(0)
    done.controller.destroy()
  }

  /** Plays one entry of the calls file that is not a module call. */
  fun play(entry: JSONObject) {
    when {
      entry.has("system") -> system(entry.getString("system"), entry)
      entry.has("person") -> person(entry.getString("person"), entry)
      entry.has("device") -> device(entry.getString("device"), entry)
      entry.has("scene") -> scene(entry.getString("scene"), entry)
      entry.has("page") -> page(entry.getString("page"), entry)
      entry.has("game") -> File(context.filesDir, WalletGameHostMessage.MAILBOX + "/" + entry.getString("file"))
        .apply { parentFile!!.mkdirs() }.writeText(entry.getString("text"))
      entry.has("webrtc") -> webrtc(entry.getString("webrtc"), entry)
      else -> throw IllegalArgumentException("Unknown entry")
    }
  }

  private fun system(what: String, entry: JSONObject) {
    val shown = { front ?: throw IllegalStateException("No activity is shown") }
    when (what) {
      "pause" -> shown().moveTo(1)
      "resume" -> shown().moveTo(2)
      // Coming back leaves picture-in-picture: the activity is full screen again.
      "foreground" -> shown().apply {
        ReflectionHelpers.setField(Shadow.extract(activity), "isInPictureInPictureMode", false)
        moveTo(2)
      }
      "background" -> leave(shown())
      "memory" -> context.onTrimMemory(entry.getInt("level"))
      "back" -> @Suppress("DEPRECATION") shown().activity.onBackPressed()
      // Time passes: the main looper's clock moves on, and the app's threads run as long, at most 2 s.
      "wait" -> {
        step(entry.getLong("ms"))
        Thread.sleep(entry.getLong("ms").coerceAtMost(2_000))
      }
      else -> throw IllegalArgumentException("Unknown system entry $what")
    }
  }

  /**
   * The user leaves the app: an activity whose last picture-in-picture params ask for auto-enter
   * enters picture-in-picture and is only paused; otherwise it stops and the app's UI is hidden.
   */
  private fun leave(shown: Shown) {
    val params = Shadow.extract<PictureInPictureActivity>(shown.activity).params
    if (params?.isAutoEnterEnabled == true) {
      shown.activity.enterPictureInPictureMode(params)
      shown.moveTo(1)
    } else {
      shown.moveTo(0)
      context.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
    }
  }

  private fun person(what: String, entry: JSONObject) {
    when (what) {
      "tap" -> tap(entry.getString("label"))
      "gamepad" -> {
        val id = entry.getInt("id")
        connectGamepad(context, id)
        val keys = entry.optJSONArray("keys") ?: JSONArray()
        val activity = front?.activity ?: throw IllegalStateException("No activity is shown")
        for (index in 0 until keys.length()) {
          for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            activity.dispatchKeyEvent(KeyEvent(now, now, action, keys.getInt(index), 0, 0, id, 0, 0, InputDevice.SOURCE_GAMEPAD))
          }
        }
      }
      else -> throw IllegalArgumentException("Unknown person entry $what")
    }
  }

  /** Taps the shown view with this text or content description; an item of a list is chosen. */
  private fun tap(label: String) {
    val view = windows().firstNotNullOfOrNull { find(it, label) }
      ?: throw IllegalArgumentException("Nothing shown is labelled $label")
    val list = view.parent as? AdapterView<*>
    if (list == null) view.performClick()
    else list.getPositionForView(view).let { list.performItemClick(view, it, list.getItemIdAtPosition(it)) }
  }

  private fun find(view: View, label: String): View? {
    if (view.visibility != View.VISIBLE) return null
    if (label == (view as? TextView)?.text?.toString() || label == view.contentDescription?.toString()) return view
    if (view !is ViewGroup) return null
    return (view.childCount - 1 downTo 0).firstNotNullOfOrNull { find(view.getChildAt(it), label) }
  }

  /** The shown windows, the top one first: dialogs, then the front activity's. */
  private fun windows(): List<View> =
    ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().map { it.window!!.decorView } +
      listOfNotNull(front?.activity?.window?.decorView)

  private fun device(what: String, entry: JSONObject) {
    when (what) {
      "gravity" -> {
        val values = entry.getJSONArray("values")
        val event = SensorEventBuilder.newBuilder().setSensor(gravity)
          .setValues(FloatArray(3) { values.getDouble(it).toFloat() })
          .setTimestamp(SystemClock.elapsedRealtimeNanos()).build()
        shadowOf(context.getSystemService(SensorManager::class.java)).sendSensorEventToListeners(event)
      }
      // An external display (type 2, Display.TYPE_EXTERNAL), which Robolectric marks as a presentation display.
      "display" -> ShadowDisplayManager.addDisplay("w1920dp-h1080dp", 2)
      else -> throw IllegalArgumentException("Unknown device entry $what")
    }
  }

  /**
   * The scene's content: an event for the last LoadScene that the player received; a model or world
   * reply carries the operationId of the last request of its kind.
   */
  private fun scene(event: String, entry: JSONObject) {
    fun last(vararg methods: String) =
      UnityPlayer.sentMessages().lastOrNull { it[1] in methods }?.let { JSONObject(it[2]) } ?: JSONObject()
    val load = last("LoadScene")
    val requestId = load.optString("requestId")
    val sceneId = load.optString("sceneId")
    when (event) {
      "boot" -> TuanjieSceneEvents.emit("boot", "", "", "")
      "ready" -> TuanjieSceneEvents.emit("ready", requestId, sceneId, entry.getString("version"))
      "error", "close" -> TuanjieSceneEvents.emit(event, requestId, sceneId, "")
      "model", "world" -> {
        val request = if (event == "model") last("LoadModel", "PlayAnimation", "RemoveModel") else last("WorldRequest")
        val reply = entry.optJSONObject("reply") ?: JSONObject()
        if (!reply.has("operationId")) reply.put("operationId", request.optString("operationId"))
        TuanjieSceneEvents.emit(event, requestId, sceneId, reply.toString())
      }
      // The content asks the engine to turn the screen.
      "orientation" -> windows().firstNotNullOfOrNull { first(it, UnityPlayer::class.java) }?.contentRequestsOrientation(entry.getInt("value"))
        ?: throw IllegalStateException("No scene is shown")
      else -> throw IllegalArgumentException("Unknown scene event $event")
    }
  }

  private fun page(what: String, entry: JSONObject) {
    val url = entry.getString("url")
    when (what) {
      // JavaScript's react-native-webview, rendered with its nativeID in the host activity.
      "render" -> {
        val web = WebView(app.activity).apply { loadUrl(url) }
        val wrapper = RNCWebViewWrapper(app.activity, web).apply { tag = entry.getString("nativeID") }
        app.activity.findViewById<ViewGroup>(android.R.id.content).addView(wrapper)
      }
      // The app's own page (the top one that is not react-native-webview's) starts or finishes loading.
      "started", "finished" -> {
        val web = windows().flatMap(::pages).firstOrNull() ?: throw IllegalStateException("No page is shown")
        val client = shadowOf(web).webViewClient
        if (what == "started") client.onPageStarted(web, url, null) else client.onPageFinished(web, url)
      }
      else -> throw IllegalArgumentException("Unknown page entry $what")
    }
  }

  private fun pages(view: View): List<WebView> = when {
    view.visibility != View.VISIBLE || view is RNCWebViewWrapper -> emptyList()
    view is WebView -> listOf(view)
    view is ViewGroup -> (view.childCount - 1 downTo 0).flatMap { pages(view.getChildAt(it)) }
    else -> emptyList()
  }

  private fun webrtc(what: String, entry: JSONObject) {
    val wav = File(entry.getString("wav"))
    val line = JSONObject().put("webrtc", what)
    when (what) {
      "process" -> WebRTCModuleCalls.process(entry.getString("preset"), wav).let { (accepted, out) ->
        line.put("accepted", accepted).put("wav", out.path)
      }
      "mix" -> line.put("wav", WebRTCModuleCalls.mix(entry.getBoolean("enabled"), entry.getBoolean("microphone"), wav).path)
      "render" -> WebRTCModuleCalls.render(context, entry.getString("preset"), wav).let { (rendered, copy) ->
        line.put("rendered", rendered).put("wav", copy.path)
      }
      else -> throw IllegalArgumentException("Unknown webrtc entry $what")
    }
    println(line)
  }

  /** Prints what the screen shows when that changed since the last report. */
  fun report() {
    val shown = front?.takeIf { it.state > 0 }
    val now = JSONObject()
    if (shown == null) {
      now.put("activity", JSONObject.NULL)
    } else {
      val bars = WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
      val visible = shown.activity.window.insetsController!!.requestedVisibleTypes and bars
      now.put("activity", shown.activity.javaClass.simpleName)
        .put("orientation", shown.activity.requestedOrientation)
        .put("bars", if (visible == bars) "shown" else "hidden")
        .put("pictureInPicture", shown.activity.isInPictureInPictureMode)
        .put("views", JSONArray().also { views -> windows().reversed().forEach { labels(it, views) } })
    }
    if (now.toString() != screen) println(JSONObject().put("screen", now))
    screen = now.toString()
  }

  /** The text or content description of each shown view in order; a page shows its address. */
  private fun labels(view: View, out: JSONArray) {
    if (view.visibility != View.VISIBLE) return
    val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
    when {
      view is WebView -> out.put(view.url ?: "about:blank")
      text != null -> out.put(text.toString())
      view.contentDescription != null -> out.put(view.contentDescription.toString())
    }
    if (view is ViewGroup && view !is WebView) for (index in 0 until view.childCount) labels(view.getChildAt(index), out)
  }
}
