/*
 * The app's start (see README): launches the app under Robolectric as the Android host does, then
 * plays JavaScript's part for a calls file. Each call names a module, a @ReactMethod and its
 * arguments; the method is invoked by name as React Native's bridge invokes it (JSON objects
 * become maps, arrays become arrays, a trailing Promise is supplied), and the main looper runs
 * between calls. Every promise result and every emitted event is printed as one JSON line.
 * Other entries play the parts that Robolectric leaves out (StartHost): the system, the person,
 * the devices, the Tuanjie scene's content, web pages, the game's mailbox and the WebRTC module.
 * Run it with: mvn test -Dtest=AppStart -Dcalls=examples/calls.json
 */
package com.alvanex.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.DynamicFromObject
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FrameworkResultReceiver::class, PrintedWebView::class, PictureInPictureActivity::class])
class AppStart {
  @Test
  fun start() {
    val calls = JSONArray(File(System.getProperty("calls") ?: "examples/calls.json").readText())
    val host = StartHost()
    host.app.host.currentReactContext!!.addDeviceEventListener { name, data ->
      println(JSONObject().put("event", name).put("data", json(data)))
    }
    println(JSONObject().put("modules", JSONArray(host.app.host.modules.map { it.name })))
    host.report()
    for (index in 0 until calls.length()) {
      val call = calls.getJSONObject(index)
      if (!call.has("module")) {
        try {
          host.play(call)
        } catch (error: Exception) {
          println(JSONObject().put("entry", call).put("error", error.toString()))
        }
        settle(host, JsPromise(), false)
      } else {
        val line = JSONObject().put("module", call.getString("module")).put("method", call.getString("method"))
        val promise = JsPromise()
        try {
          val answers = invoke(host.app, call, promise)
          settle(host, promise, answers)
          if (!answers) {
            println(line.put("returned", true))
          } else {
            if (!promise.settled) println(JSONObject(line.toString()).put("pending", true))
            pending[line] = promise
          }
        } catch (error: Exception) {
          println(line.put("error", error.toString()))
        }
      }
      // Promises print when they settle, a pending one after the entry that settled it.
      pending.entries.removeIf { (line, promise) ->
        if (!promise.settled) return@removeIf false
        if (promise.code == null) {
          results["$" + line.getString("module") + "." + line.getString("method")] = promise.value
          println(line.put("resolve", json(promise.value)))
        } else {
          println(line.put("reject", JSONObject().put("code", promise.code).put("message", promise.message)))
        }
        true
      }
      host.report()
    }
    host.app.close()
    host.node.close()
  }

  /** What each method last resolved with, by "$module.method": an argument that names one is given it. */
  private val results = mutableMapOf<Any, Any?>()
  private val pending = LinkedHashMap<JSONObject, JsPromise>()

  /** Calls the method; true when it answers through a promise. */
  private fun invoke(app: TestApp, call: JSONObject, promise: Promise): Boolean {
    val module = app.host.getModule(call.getString("module"))
      ?: throw IllegalArgumentException("No module ${call.getString("module")}")
    val method = module.javaClass.methods.single {
      it.name == call.getString("method") && it.isAnnotationPresent(ReactMethod::class.java)
    }
    val args = call.optJSONArray("args") ?: JSONArray()
    val values = method.parameterTypes.mapIndexed { index, type ->
      val value = if (args.isNull(index)) null else args.get(index).let { results[it] ?: it }
      when {
        type == Promise::class.java -> promise
        type == ReadableMap::class.java -> value?.let { Arguments.makeNativeMap(plain(it) as Map<String, Any?>) }
        type == ReadableArray::class.java -> value?.let { Arguments.makeNativeArray(plain(it) as List<*>) }
        type == Dynamic::class.java -> DynamicFromObject(bridge(value))
        type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> (value as Number).toDouble()
        type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> (value as Number).toInt()
        type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> value as Boolean
        else -> value
      }
    }
    method.invoke(module, *values.toTypedArray())
    return Promise::class.java in method.parameterTypes
  }

  /**
   * Runs the host until the promise settles or a while has passed: the main looper, the app's
   * threads and the system's part. The main looper's clock moves only on a "wait" entry.
   */
  private fun settle(host: StartHost, promise: JsPromise, answers: Boolean) {
    val deadline = System.currentTimeMillis() + if (answers) 2_000 else 200
    while (!promise.settled && System.currentTimeMillis() < deadline) {
      host.step()
      Thread.sleep(10)
    }
  }

  private fun plain(value: Any?): Any? = when (value) {
    is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
    is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
    JSONObject.NULL -> null
    else -> value
  }

  private fun bridge(value: Any?): Any? = when (val converted = plain(value)) {
    is Map<*, *> -> Arguments.makeNativeMap(converted as Map<String, Any?>)
    is List<*> -> Arguments.makeNativeArray(converted)
    is Number -> converted.toDouble()
    else -> converted
  }

  /** Bridge values as JSON, keys in the order the module put them. */
  private fun json(value: Any?): Any = when (value) {
    null -> JSONObject.NULL
    is JavaOnlyMap -> JSONObject().also { out -> value.entries().forEach { (key, item) -> out.put(key, json(item)) } }
    is JavaOnlyArray -> JSONArray(value.items().map(::json))
    else -> value
  }
}
