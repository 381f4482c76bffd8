/*
 * Manages one embedded Tuanjie player runtime, at most one scene request, one web loading page and
 * one controller config, each tied to an opaque owner compared by identity. dispatch and postEvent
 * run their work on the main looper. open validates options, then creates or reuses a Runtime and
 * attaches a SceneOverlay. It sends LoadScene once the player reports boot, and handleEvent
 * resolves or rejects the open promise on matching ready, error or close events. prewarm boots the
 * runtime onto a tiny offscreen surface before any request and parks it paused for a while.
 * releaseHost and runtime failures retire the runtime through unload, and retiringRuntime blocks
 * new opens until the player exits or a timeout marks the controller failed.
 */
package com.alvanex.app

import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import java.io.IOException
import java.util.UUID
import org.json.JSONObject

object TuanjieSceneController {
    /**
     * The only scene id that can open without a remoteScene; any other id is rejected in open
     * unless a remote scene is supplied.
     */
    private const val sceneId = "unity-probe"
    /**
     * A ready event must report exactly this version, or the request is closed with an error
     * instead of resolved.
     */
    private const val sceneVersion = "1"
    private const val logTag = "GPCTuanjieScene"
    /**
     * If the page's onReady has not fired within 10 s, the timeout runnable discards the page and
     * rejects its pending promise.
     */
    private const val loadingPageTimeoutMs = 10_000L
    /**
     * The prewarm expiry runs cancelPrewarm after 15 s unless a boot event first reschedules it
     * through parkPrewarmedRuntime.
     */
    private const val prewarmTimeoutMs = 15_000L
    /**
     * A retiring runtime whose player has not reported exit within 12 s is dropped, and failed is
     * set.
     */
    private const val unloadTimeoutMs = 12_000L
    /**
     * After boot, a parked prewarmed runtime stays resident this long before the same expiry
     * runnable pauses and releases its surface.
     */
    private const val warmRetentionMs = 60_000L

    private val main = Handler(Looper.getMainLooper())
    /**
     * The first character must be a letter or digit, then letters, digits, '_' or '-'; "scene_2-a"
     * matches, while "-x", "a.b" and "" do not.
     */
    private val sceneIdPattern = Regex("[A-Za-z0-9][A-Za-z0-9_-]*")
    /**
     * The current player, owned by one owner at a time; open and prewarm refuse other owners while
     * it exists.
     */
    private var runtime: Runtime? = null
    /**
     * A runtime that has been told to unload; while set, open and prewarm refuse, until
     * handlePlayerExit or the unload timeout clears it.
     */
    private var retiringRuntime: Runtime? = null
    /**
     * The single open or opening scene; its promise is non-null until the matching ready event
     * resolves it.
     */
    private var request: SceneRequest? = null
    private var loading: LoadingSession? = null
    private var controller: ControllerSession? = null
    /**
     * Sticky: once true, isAvailable returns false for every later call, and nothing in this
     * object sets it back to false.
     */
    private var failed = false

    /**
     * Runs inline when called on the main thread, so the action has finished before dispatch
     * returns; from any other thread it is queued on the main looper.
     */
    fun dispatch(action: TuanjieSceneController.() -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            main.post { action() }
        }
    }

    /**
     * Always posts, even from the main thread, so player events are handled after the currently
     * running main-thread work.
     */
    fun postEvent(event: String, requestId: String, id: String, version: String) {
        main.post { handleEvent(event, requestId, id, version) }
    }

    fun isAvailable(context: ReactApplicationContext): Boolean =
        !failed && TuanjiePlayerFactory.isPackaged(context)

    fun modelsArePackaged(context: ReactApplicationContext): Boolean =
        markerIsPackaged(context, "gpc-model-api-v1")

    fun worldIsPackaged(context: ReactApplicationContext): Boolean =
        markerIsPackaged(context, "gpc-world-api-v1")

    fun remoteScenesArePackaged(context: ReactApplicationContext): Boolean =
        worldIsPackaged(context) && markerIsPackaged(context, "gpc-remote-scenes-v1")

    fun httpAssetsArePackaged(context: ReactApplicationContext): Boolean =
        markerIsPackaged(context, "gpc-http-assets-v1")

    // A packaged marker file starts with '1'.
    private fun markerIsPackaged(context: ReactApplicationContext, name: String): Boolean = try {
        // Only the first byte is compared; an empty asset reads -1 and counts as absent, and a
        // missing asset throws IOException, which is mapped to false.
        context.assets.open("bin/Data/$name").use { it.read() == '1'.code }
    } catch (_: IOException) {
        false
    }

    /**
     * Validates options and ownership, reuses an identical visible page or replaces the old one,
     * and builds a WalletGameLoadingPage. The promise is kept in the session and settled later:
     * resolved by onReady, or rejected by failure, timeout, replacement or hiding.
     */
    fun showLoadingPage(
        context: ReactApplicationContext,
        activity: MainActivity?,
        owner: Any,
        options: ReadableMap,
        promise: Promise,
        emitExit: (String) -> Unit,
    ) {
        val sessionId = options.stringValue("sessionId")
        val origin = options.stringValue("origin")
        val url = options.stringValue("url")
        // Exactly these three keys are required; the only extra key tolerated is a boolean
        // incognito, so {sessionId, origin, url, theme} is rejected.
        val allowedKeys = setOf("sessionId", "origin", "url")
        val extraKeys = options.keys() - allowedKeys
        // The origin must already equal its own gameOrigin form, so a value carrying a path fails.
        // Building a TuanjieModelSession is used purely as a validator here: any exception it
        // throws turns into a parameter rejection.
        if (
            sessionId == null || origin == null || url == null ||
            url.isBlank() || url.length > 4_096 ||
            gameOrigin(origin) != origin ||
            runCatching { TuanjieModelSession(sessionId, origin, true) }.isFailure ||
            !(extraKeys.isEmpty() ||
                extraKeys == setOf("incognito") &&
                options.getType("incognito") == ReadableType.Boolean)
        ) {
            promise.reject("-32602", "游戏加载页参数无效")
            return
        }
        // Even a well-formed url is refused when its origin differs from the session origin.
        if (gameOrigin(url) != origin) {
            promise.reject("4100", "加载页地址须与游戏页面同源")
            return
        }
        // incognito is read only when present, since extraKeys can contain nothing else at this
        // point.
        val privateProfile = "incognito" in extraKeys && options.getBoolean("incognito")
        if (!isAvailable(context) || privateProfile && !WalletGameLoadingPage.supportsPrivateProfile()) {
            promise.reject("4200", "当前 Wallet 不支持所选游戏加载页")
            return
        }
        if (activity == null) {
            promise.reject("4001", "请在 Wallet 前台显示游戏加载页")
            return
        }
        // An open scene for another owner or session blocks the page. A scene with no model
        // session also fails belongsTo, so a plain sceneId-only request blocks loading pages as
        // well.
        val activeRequest = request
        val activeLoading = loading
        if (activeRequest?.belongsTo(owner, sessionId, origin) == false ||
            activeLoading?.takeIf {
                it.owner !== owner || it.id != sessionId || it.origin != origin
            } != null
        ) {
            promise.reject("4001", "游戏会话已关闭")
            return
        }
        // A repeat call for the same url and profile while the page is showing resolves at once;
        // it neither replaces the page nor touches its earlier pending promise.
        if (
            activeLoading?.url == url &&
            activeLoading.privateProfile == privateProfile &&
            activeLoading.page?.isShowing == true
        ) {
            promise.resolve(acceptedLoading())
            return
        }
        // The old page's own promise is rejected before the replacement takes its slot.
        activeLoading?.let {
            discardLoading(it, "4001", "游戏加载页已替换")
        }
        val next = LoadingSession(
            owner = owner,
            id = sessionId,
            origin = origin,
            url = url,
            privateProfile = privateProfile,
            pending = promise,
        )
        // Published before the page exists, so callbacks fired during construction or attach pass
        // the loading === session checks.
        loading = next
        try {
            val parent = activity.findViewById<ViewGroup>(android.R.id.content)
            requireNotNull(parent)
            next.page = WalletGameLoadingPage(
                activity = activity,
                parent = parent,
                gameOrigin = origin,
                privateProfile = privateProfile,
                onReady = { loadingPageReady(next) },
                onFailure = { code, message -> discardLoading(next, code, message) },
                onExit = { exitLoading(next, emitExit) },
            )
            // If the page was already replaced or hidden, discardLoading's identity guard makes
            // this runnable a no-op.
            val timeout = Runnable {
                discardLoading(next, "-32000", "游戏加载页打开超时")
            }
            next.timeout = timeout
            main.postDelayed(timeout, loadingPageTimeoutMs)
            next.page?.attach(url)
        } catch (error: RuntimeException) {
            Log.w(logTag, "Could not show the Wallet game loading page", error)
            discardLoading(next, "-32603", "无法打开游戏加载页")
        }
    }

    /**
     * True only for the same owner instance with a model session whose id matches and that accepts
     * the origin; with no model session the result is false.
     */
    private fun SceneRequest.belongsTo(owner: Any, sessionId: String, origin: String): Boolean =
        this.owner === owner &&
            modelSession?.let {
                it.id == sessionId && it.accepts(origin)
            } == true

    private fun acceptedLoading(): WritableMap {
        val result = Arguments.createMap()
        result.putBoolean("accepted", true)
        return result
    }

    /**
     * Stale sessions are ignored. pending is cleared before resolving, so a later discardLoading
     * of this page does not reject an already resolved promise.
     */
    private fun loadingPageReady(session: LoadingSession) {
        if (loading !== session) return
        clearLoadingTimeout(session)
        val pending = session.pending
        session.pending = null
        pending?.resolve(acceptedLoading())
    }

    private fun clearLoadingTimeout(session: LoadingSession) {
        session.timeout?.let(main::removeCallbacks)
        session.timeout = null
    }

    /**
     * loading is cleared first, so repeat calls and callbacks fired from dispose hit the guard.
     * The promise is rejected in finally, even when dispose throws.
     */
    private fun discardLoading(session: LoadingSession, code: String, message: String) {
        if (loading !== session) return
        loading = null
        clearLoadingTimeout(session)
        try {
            session.page?.dispose()
        } catch (error: RuntimeException) {
            Log.w(logTag, "Could not dispose the Wallet game loading page", error)
        } finally {
            session.page = null
            val pending = session.pending
            session.pending = null
            pending?.reject(code, message)
        }
    }

    /**
     * A null sessionId matches any page of this owner. Returns whether a page was actually
     * discarded.
     */
    fun hideLoadingPage(owner: Any, sessionId: String? = null): Boolean {
        val session = loading
        if (
            session == null ||
            session.owner !== owner ||
            sessionId != null && session.id != sessionId
        ) {
            return false
        }
        discardLoading(session, "4001", "游戏加载页已关闭")
        return true
    }

    /**
     * The id is read before releaseGameSession tears down the page, scene and controller; the exit
     * is emitted only for the current session.
     */
    private fun exitLoading(session: LoadingSession, emitExit: (String) -> Unit) {
        if (loading !== session) return
        val sessionId = session.id
        releaseGameSession(session.owner, sessionId)
        emitExit(sessionId)
    }

    /**
     * All three releases always run; clearing the controller does not affect the return value.
     */
    fun releaseGameSession(owner: Any, sessionId: String): Boolean {
        val hiddenLoading = hideLoadingPage(owner, sessionId)
        val closedScene = cancelRequest(owner, sessionId)
        clearController(owner, sessionId)
        return hiddenLoading || closedScene
    }

    /**
     * Restores the owner's loading page for accessibility during the update, then brings it back
     * above the scene layers in finally, even when update throws.
     */
    private fun updateSceneLayers(owner: Any, update: () -> Unit) {
        val page = loading?.takeIf { it.owner === owner }?.page
        page?.restoreAccessibility()
        try {
            update()
        } finally {
            page?.bringForward()
        }
    }

    /**
     * Needs the owner's scene to be ready (promise already null) and to carry a model session, and
     * needs the owner's runtime. The operation is then handed to the shared tracker, which sends
     * through the player handle.
     */
    fun requestModel(
        context: ReactApplicationContext,
        owner: Any,
        operation: TuanjieModelOperation,
        options: ReadableMap,
        promise: Promise,
    ) {
        if (!isAvailable(context) || !modelsArePackaged(context)) {
            promise.reject("4200", "当前 Wallet 不支持原生模型")
            return
        }
        // A null promise means handleEvent has already resolved open, so model calls never reach a
        // scene that is still loading.
        val activeRequest = request?.takeIf { it.owner === owner && it.promise == null }
        val handle = runtime?.takeIf { it.owner === owner }?.player
        val session = activeRequest?.modelSession
        if (activeRequest == null || session == null || handle == null) {
            promise.reject("4001", "请先打开游戏场景")
            return
        }
        models.submit(operation, options, session, activeRequest.id, promise, handle::send)
    }

    fun requestWorld(
        context: ReactApplicationContext,
        owner: Any,
        method: String,
        sessionId: String,
        options: ReadableMap,
        promise: Promise,
    ) {
        if (!isAvailable(context) || !worldIsPackaged(context)) {
            promise.reject("4200", "当前 Wallet 不支持场景角色接口")
            return
        }
        val activeRequest = request?.takeIf { it.owner === owner && it.promise == null }
        val session = activeRequest?.modelSession
        val activeRuntime = runtime?.takeIf { it.owner === owner }
        if (activeRequest == null || session == null || activeRuntime == null) {
            promise.reject("4001", "请先打开游戏场景")
            return
        }
        // finishRemoteScene is accepted only while a remote scene is still assembling, and only
        // with empty options.
        val afterDispatch = if (method == FINISH_REMOTE_SCENE) {
            if (!activeRequest.assemblingRemoteScene || options.keys().isNotEmpty()) {
                promise.reject("-32602", "远程场景尚未打开或完成参数无效")
                return
            }
            {
                // The closure re-checks that this request is still current and still assembling,
                // so it does nothing if the scene was closed or already finished. Otherwise it
                // ends the loading overlay and applies any stored controller.
                if (request === activeRequest && activeRequest.assemblingRemoteScene) {
                    activeRequest.assemblingRemoteScene = false
                    activeRuntime.overlay?.finishLoading()
                    updateController(activeRuntime)
                }
            }
        } else {
            null
        }
        models.submitWorld(
            method,
            sessionId,
            options,
            session,
            activeRequest.id,
            promise,
            activeRuntime.player::send,
            afterDispatch,
        )
    }

    /**
     * The config is stored even when no runtime exists. It is applied at once only when the
     * owner's runtime and a ready, non-assembling request exist; otherwise the ready event or
     * finishRemoteScene applies it later.
     */
    fun configureController(
        owner: Any,
        config: WalletGameControllerConfig,
        emitInput: (WritableMap) -> Unit,
        emitPresentation: (WritableMap) -> Unit,
    ) {
        controller = ControllerSession(owner, config, emitInput, emitPresentation)
        val activeRuntime = runtime?.takeIf { it.owner === owner } ?: return
        val activeRequest = request?.takeIf { it.owner === owner } ?: return
        if (activeRequest.promise == null && !activeRequest.assemblingRemoteScene) {
            updateController(activeRuntime)
        }
    }

    /**
     * A null sessionId clears this owner's controller whatever its session; a mismatched owner or
     * session leaves it in place.
     */
    fun clearController(owner: Any, sessionId: String? = null) {
        val session = controller ?: return
        if (session.owner !== owner || sessionId != null && session.config.sessionId != sessionId) return
        controller = null
        runtime?.takeIf { it.owner === owner }?.overlay?.clearController()
    }

    /**
     * Applies the stored controller only to its own owner's overlay; if configuring throws, the
     * overlay's controller is cleared instead of the error propagating.
     */
    private fun updateController(runtime: Runtime) {
        val session = controller?.takeIf { it.owner === runtime.owner } ?: return
        val overlay = runtime.overlay ?: return
        try {
            overlay.configureController(session.config, session.emitInput, session.emitPresentation)
        } catch (error: RuntimeException) {
            Log.e(logTag, "Could not show the Wallet game controller", error)
            overlay.clearController()
        }
    }

    private fun presentationSession(owner: Any, sessionId: String): ControllerSession? =
        controller?.takeIf {
            it.owner === owner && it.config.sessionId == sessionId
        }

    /**
     * Returns null while open is pending or a remote scene is still assembling, so presentation
     * calls act only on a fully shown scene.
     */
    private fun readyOverlay(owner: Any): SceneOverlay? {
        val activeRequest = request?.takeIf {
            it.owner === owner && it.promise == null && !it.assemblingRemoteScene
        } ?: return null
        val activeRuntime = runtime?.takeIf { it.owner === activeRequest.owner } ?: return null
        return activeRuntime.overlay
    }

    /**
     * With no matching controller session the default status is returned; with a session but no
     * ready overlay, the status reflects only the config flag.
     */
    fun presentationStatus(owner: Any, sessionId: String): WalletPresentationStatus {
        val session = presentationSession(owner, sessionId) ?: return WalletPresentationStatus()
        return readyOverlay(owner)?.presentationStatus()
            ?: WalletPresentationStatus(session.config.presentationEnabled)
    }

    /**
     * Presentation needs both a config with presentationEnabled and a ready overlay. The overlay
     * callback passes a null code on success, and the promise then resolves with freshly read
     * status.
     */
    fun beginPresentation(owner: Any, sessionId: String, promise: Promise) {
        val config = presentationSession(owner, sessionId)?.config
        if (config?.presentationEnabled != true) {
            promise.reject("4200", "游戏尚未启用投屏")
            return
        }
        val overlay = readyOverlay(owner)
        if (overlay == null) {
            promise.reject("4001", "请先打开游戏场景")
            return
        }
        overlay.startPresentation { code, message ->
            if (code == null) {
                promise.resolve(presentationStatus(owner, sessionId).toMap())
            } else {
                promise.reject(code, message)
            }
        }
    }

    fun finishPresentation(owner: Any, sessionId: String) {
        if (presentationSession(owner, sessionId) == null) return
        readyOverlay(owner)?.stopPresentation()
    }

    /**
     * Returns true when the runtime is already booted or already prewarming, without touching it.
     * It returns false whenever any request exists, a runtime is retiring, another owner holds the
     * runtime, or the prewarm marker is absent.
     */
    fun prewarm(
        context: ReactApplicationContext,
        activity: MainActivity?,
        owner: Any,
    ): Boolean {
        if (
            activity == null || !isAvailable(context) ||
            !markerIsPackaged(context, "gpc-android-prewarm-v1") ||
            request != null || retiringRuntime != null
        ) {
            return false
        }
        val existingOwner = runtime?.owner
        if (existingOwner != null && existingOwner !== owner) return false
        if (runtime?.let { it.booted || it.prewarmExpiry != null } == true) return true
        return try {
            // An existing unbooted runtime of this owner is reused instead of creating a second
            // player.
            val activeRuntime = runtime ?: createRuntime(activity, owner)
            // The identity check keeps this runnable from cancelling a runtime that later replaced
            // this one.
            val expiry = Runnable {
                if (runtime === activeRuntime) cancelPrewarm(owner)
            }
            activeRuntime.prewarmExpiry = expiry
            main.postDelayed(expiry, prewarmTimeoutMs)
            // A 16x16 RGBA reader holding two images serves as the player's hidden surface. The
            // listener acquires and closes each latest image so the buffers keep being freed while
            // the player renders.
            val offscreen = ImageReader.newInstance(16, 16, PixelFormat.RGBA_8888, 2)
            activeRuntime.offscreen = offscreen
            offscreen.setOnImageAvailableListener({ reader ->
                if (activeRuntime.offscreen === reader) reader.acquireLatestImage()?.close()
            }, main)
            // check throws IllegalStateException when the player refuses the surface, which the
            // RuntimeException branch turns into abandonPrewarm and false.
            check(activeRuntime.player.presentOn(offscreen.surface)) {
                "Tuanjie did not accept the prewarm surface"
            }
            activeRuntime.player.resume()
            activeRuntime.player.windowFocusChanged(true)
            true
        } catch (error: RuntimeException) {
            abandonPrewarm(owner, error)
            false
        } catch (error: LinkageError) {
            abandonPrewarm(owner, error)
            false
        }
    }

    /**
     * Acts only while the prewarm expiry is pending and no request exists. It pauses the player
     * and releases the offscreen surface but keeps the Runtime itself in runtime.
     */
    fun cancelPrewarm(owner: Any): Boolean {
        val activeRuntime = runtime?.takeIf {
            it.owner === owner && it.prewarmExpiry != null
        } ?: return false
        if (request != null) return false
        clearPrewarmExpiry(activeRuntime)
        try {
            pauseOffscreen(activeRuntime)
        } catch (error: RuntimeException) {
            Log.w(logTag, "Could not stop the prewarm surface", error)
        } catch (error: LinkageError) {
            Log.w(logTag, "Could not stop the prewarm surface", error)
        }
        return true
    }

    /**
     * Skipped while any request exists; otherwise the player is asked to trim memory, and any
     * pending prewarm is then cancelled.
     */
    fun trimIdleRuntime(owner: Any) {
        val activeRuntime = runtime?.takeIf {
            it.owner === owner && request == null
        } ?: return
        try {
            activeRuntime.player.lowMemory()
        } catch (error: RuntimeException) {
            Log.w(logTag, "Could not trim the idle Tuanjie runtime", error)
        } catch (error: LinkageError) {
            Log.w(logTag, "Could not trim the idle Tuanjie runtime", error)
        }
        cancelPrewarm(owner)
    }

    private fun abandonPrewarm(owner: Any, error: Throwable) {
        Log.w(logTag, "Could not prewarm the bundled Tuanjie runtime", error)
        cancelPrewarm(owner)
    }

    private fun clearPrewarmExpiry(runtime: Runtime) {
        runtime.prewarmExpiry?.let(main::removeCallbacks)
        runtime.prewarmExpiry = null
    }

    /**
     * The field is cleared before detaching, and the reader is closed in finally even when
     * presentOn throws.
     */
    private fun releaseOffscreen(runtime: Runtime) {
        val offscreen = runtime.offscreen ?: return
        runtime.offscreen = null
        try {
            runtime.player.presentOn(null)
        } finally {
            offscreen.close()
        }
    }

    /**
     * A no-op when no offscreen surface is held. The player loses focus and pauses before the
     * surface is released, and the release still runs if pausing throws.
     */
    private fun pauseOffscreen(runtime: Runtime) {
        if (runtime.offscreen == null) return
        try {
            runtime.player.windowFocusChanged(false)
            runtime.player.pause()
        } finally {
            releaseOffscreen(runtime)
        }
    }

    /**
     * Runs on boot with no request pending; it returns at once if the prewarm was already
     * cancelled. For example, a boot 3 s after prewarm moves the expiry from 15 s to about 63 s
     * after prewarm.
     */
    private fun parkPrewarmedRuntime(runtime: Runtime) {
        val expiry = runtime.prewarmExpiry ?: return
        pauseOffscreen(runtime)
        main.removeCallbacks(expiry)
        main.postDelayed(expiry, warmRetentionMs)
        Log.d(logTag, "Bundled Tuanjie runtime prewarmed")
    }

    /**
     * Checks run in order: options shape, scene id and key set, then availability, packaging and
     * busy state, then activity and loading-page ownership. Only then is a SceneRequest stored and
     * the runtime started. The promise is resolved later by handleEvent.
     */
    fun open(
        context: ReactApplicationContext,
        activity: MainActivity?,
        owner: Any,
        options: ReadableMap?,
        promise: Promise,
        emitExit: (String) -> Unit,
    ) {
        if (options == null) {
            promise.reject("-32602", "需要有效的 sceneId")
            return
        }
        val requestedSceneId = options.stringValue("sceneId")
        if (requestedSceneId == null || !sceneIdPattern.matches(requestedSceneId)) {
            promise.reject("-32602", "需要有效的 sceneId")
            return
        }
        val optionKeys = options.keys()
        // An absent orientation becomes 0, which is passed unchanged to show and applyOrientation;
        // any other string is rejected.
        val orientation = if ("orientation" in optionKeys) {
            when (options.stringValue("orientation")) {
                "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                "landscape" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else -> {
                    promise.reject("-32602", "游戏方向无效")
                    return
                }
            }
        } else {
            0
        }
        // After the optional keys are removed, the rest must be exactly {sceneId} or {sceneId,
        // sessionId, origin}; for example, {sceneId, origin} is rejected.
        val withoutPresentation = optionKeys - "loadingImageUrl" - "orientation" - "remoteScene"
        val modelSession = when (withoutPresentation) {
            setOf("sceneId") -> null
            // The third argument is true only when both the model and HTTP asset markers are
            // packaged.
            setOf("sceneId", "sessionId", "origin") -> runCatching {
                TuanjieModelSession(
                    requireNotNull(options.stringValue("sessionId")),
                    requireNotNull(options.stringValue("origin")),
                    modelsArePackaged(context) && httpAssetsArePackaged(context),
                )
            }.getOrNull() ?: run {
                promise.reject("-32602", "游戏会话参数无效")
                return
            }
            else -> {
                promise.reject("-32602", "场景参数无效")
                return
            }
        }
        val loadingImageUrl = if ("loadingImageUrl" in optionKeys) {
            val value = options.stringValue("loadingImageUrl")
            // A missing value or missing model session is reported as a parameter error; an image
            // the session does not accept, or whose check throws, gets the origin code.
            if (value == null || modelSession == null || runCatching { modelSession.accepts(value) }.getOrNull() != true) {
                promise.reject(
                    if (value == null || modelSession == null) "-32602" else "4100",
                    if (value == null || modelSession == null) "启动图配置无效" else "启动图地址须与游戏页面同源",
                )
                return
            }
            value
        } else {
            null
        }
        // The map is converted to a JSONObject and allowed only with a model session and a scene
        // id other than the bundled one.
        val remoteScene = if ("remoteScene" in optionKeys) {
            runCatching {
                JSONObject(
                    requireNotNull(options.getMap("remoteScene")).toHashMap(),
                )
            }.getOrNull()?.takeIf {
                modelSession != null && requestedSceneId != sceneId
            } ?: run {
                promise.reject("-32602", "远程场景配置无效")
                return
            }
        } else {
            null
        }
        // Availability is checked only after every parameter check, so malformed options are
        // rejected with parameter codes even on builds without the runtime.
        if (!isAvailable(context)) {
            promise.reject("4200", "此 Wallet 安装包没有可用的团结运行时")
            return
        }
        if (requestedSceneId != sceneId && remoteScene == null) {
            promise.reject("4100", "此安装包未配置该团结场景")
            return
        }
        if (remoteScene != null && !remoteScenesArePackaged(context)) {
            promise.reject("4200", "此 Wallet 安装包不支持远程场景")
            return
        }
        val existingOwner = runtime?.owner
        if (
            request != null || retiringRuntime != null ||
            existingOwner != null && existingOwner !== owner
        ) {
            promise.reject("-32000", "团结运行时正在打开或关闭场景")
            return
        }
        if (activity == null) {
            promise.reject("4001", "请在 Wallet 前台打开团结场景")
            return
        }
        // A showing loading page must belong to this owner and this model session; with no model
        // session the ids differ, so any loading page blocks the open.
        val activeLoading = loading
        if (
            activeLoading != null &&
            (
                activeLoading.owner !== owner ||
                    modelSession?.id != activeLoading.id ||
                    modelSession.accepts(activeLoading.origin).not()
            )
        ) {
            promise.reject("4001", "游戏加载页属于另一会话")
            return
        }

        val newRequest = SceneRequest(
            owner = owner,
            sceneId = requestedSceneId,
            modelSession = modelSession,
            orientation = orientation,
            remoteScene = remoteScene,
            promise = promise,
        )
        // Stored before the runtime starts, so a boot event arriving during startup finds this
        // request and sends LoadScene.
        request = newRequest
        try {
            val activeRuntime = runtime ?: createRuntime(activity, owner)
            // A prewarmed runtime stops its expiry and drops its offscreen surface before the
            // overlay is shown on screen.
            clearPrewarmExpiry(activeRuntime)
            releaseOffscreen(activeRuntime)
            val activeOverlay = activeRuntime.overlay ?: attachOverlay(activity, activeRuntime, emitExit)
            val loadingPage = loading?.takeIf { it.owner === owner }?.page
            loadingPage?.restoreAccessibility()
            // The owner's loading page is restored and then brought forward around show, so it
            // stays above the newly shown overlay.
            try {
                activeOverlay.show(loadingImageUrl, orientation)
            } finally {
                loadingPage?.bringForward()
            }
            activeRuntime.player.resume()
            activeRuntime.player.windowFocusChanged(activity.hasWindowFocus())
            // Sends LoadScene now if the runtime is already booted from a prewarm; otherwise the
            // boot event sends it.
            loadWhenReady(activeRuntime, newRequest)
        } catch (error: RuntimeException) {
            failRuntime(error)
        } catch (error: LinkageError) {
            failRuntime(error)
        }
    }

    /**
     * The fresh token identifies this player instance in its exit callback, which is posted to the
     * main looper. The runtime is stored immediately, before any caller uses it.
     */
    private fun createRuntime(activity: MainActivity, owner: Any): Runtime {
        val token = Any()
        val handle = TuanjiePlayerFactory.create(activity) { restartable ->
            main.post { handlePlayerExit(token, restartable) }
        }
        return Runtime(owner, token, handle).also { runtime = it }
    }

    private fun attachOverlay(
        activity: MainActivity,
        runtime: Runtime,
        emitExit: (String) -> Unit,
    ): SceneOverlay {
        val parent = activity.findViewById<ViewGroup>(android.R.id.content)
        requireNotNull(parent)
        // onExit prefers exiting the owner's loading page, which releases the whole game session,
        // and otherwise cancels the request. onExitScene releases and reports the request's model
        // session, or only cancels when there is none.
        val overlay = SceneOverlay(
            context = activity,
            parent = parent,
            player = runtime.player,
            onExit = {
                loading?.takeIf { it.owner === runtime.owner }?.let { exitLoading(it, emitExit) }
                    ?: cancelRequest(runtime.owner)
            },
            onExitScene = {
                request?.takeIf { it.owner === runtime.owner }?.modelSession?.id?.let {
                    releaseGameSession(runtime.owner, it)
                    emitExit(it)
                } ?: cancelRequest(runtime.owner)
            },
        )
        runtime.overlay = overlay
        overlay.attach()
        return overlay
    }

    /**
     * A no-op until the player has booted, and again once the request was sent. The payload looks
     * like {"requestId":"<uuid>","sceneId":"unity-probe"}, plus remoteScene when present.
     */
    private fun loadWhenReady(runtime: Runtime, request: SceneRequest) {
        if (!runtime.booted || request.sent) return
        runtime.overlay?.applyOrientation(request.orientation)
        val payload = JSONObject()
            .put("requestId", request.id)
            .put("sceneId", request.sceneId)
        request.remoteScene?.let { payload.put("remoteScene", it) }
        // handleEvent ignores every non-boot event for a request until this flag is true.
        request.sent = true
        runtime.player.send("LoadScene", payload.toString())
    }

    private fun handleEvent(event: String, requestId: String, id: String, version: String) {
        val activeRuntime = runtime ?: return
        val activeRequest = request
        // A boot with a pending request loads the scene, and a boot without one parks the
        // prewarmed runtime. Failures go to failRuntime or to abandonPrewarm accordingly.
        if (event == "boot") {
            activeRuntime.booted = true
            try {
                if (activeRequest != null) {
                    loadWhenReady(activeRuntime, activeRequest)
                } else {
                    parkPrewarmedRuntime(activeRuntime)
                }
            } catch (error: RuntimeException) {
                if (activeRequest != null) {
                    failRuntime(error)
                } else {
                    abandonPrewarm(activeRuntime.owner, error)
                }
            } catch (error: LinkageError) {
                if (activeRequest != null) {
                    failRuntime(error)
                } else {
                    abandonPrewarm(activeRuntime.owner, error)
                }
            }
            return
        }
        // Only known events for the current, sent request with the same request id and scene id
        // pass; events left over from a closed request are dropped.
        if (
            event !in setOf("ready", "model", "world", "error", "close") ||
            activeRequest == null ||
            !activeRequest.sent ||
            activeRequest.id != requestId ||
            id != activeRequest.sceneId
        ) {
            return
        }
        if (event == "error") {
            hideLoadingPage(activeRequest.owner)
            close("-32603", "团结无法加载场景", null)
            return
        }
        if (event == "close") {
            hideLoadingPage(activeRequest.owner)
            close("4001", "团结场景已关闭", null)
            return
        }
        if (event == "model" || event == "world") {
            // Model and world replies are forwarded only after the scene is ready.
            if (activeRequest.promise == null) models.complete(event, version)
            return
        }
        // A repeated ready event after resolution returns here without effect.
        val promise = activeRequest.promise ?: return
        if (version != sceneVersion) {
            hideLoadingPage(activeRequest.owner)
            close("-32603", "团结返回了无效的场景版本", null)
            return
        }

        // Clearing the promise is what marks the scene ready for requestModel, requestWorld,
        // readyOverlay and configureController.
        activeRequest.promise = null
        // A remote scene keeps its loading overlay until finishRemoteScene completes.
        if (!activeRequest.assemblingRemoteScene) {
            activeRuntime.overlay?.finishLoading()
            updateController(activeRuntime)
        }
        promise.resolve(Arguments.createMap().apply {
            putString("sceneId", activeRequest.sceneId)
            putString("version", sceneVersion)
        })
    }

    /**
     * A non-null sessionId must match the request's model session id, so a request without a model
     * session matches only when sessionId is null.
     */
    fun cancelRequest(owner: Any, sessionId: String? = null): Boolean {
        val active = request ?: return false
        if (active.owner !== owner) return false
        if (sessionId != null && active.modelSession?.id != sessionId) return false
        close("4001", "团结场景已关闭", null)
        return true
    }

    /**
     * The request is cleared first, so reentrant calls return early, and the shared tracker is
     * closed. CancelScene is sent only if LoadScene was. Any failure while stopping makes failed
     * sticky, the overlay is hidden in finally, and the open promise is rejected last; it is null
     * if the scene was already ready.
     */
    private fun close(code: String, message: String, error: Throwable?) {
        val active = request ?: return
        request = null
        models.close()
        runtime?.let { activeRuntime ->
            try {
                activeRuntime.overlay?.stopPresentation()
                if (active.sent) activeRuntime.player.send("CancelScene", active.id)
                activeRuntime.player.windowFocusChanged(false)
                activeRuntime.player.pause()
            } catch (unexpected: RuntimeException) {
                failed = true
                Log.e(logTag, "Could not stop the Tuanjie scene", unexpected)
            } catch (unexpected: LinkageError) {
                failed = true
                Log.e(logTag, "Could not stop the Tuanjie scene", unexpected)
            } finally {
                restoreLoadingAndHide(activeRuntime)
            }
        }
        active.promise?.reject(code, message, error)
    }

    /**
     * After a failure the owner's loading page is discarded too; otherwise it is kept and brought
     * back above the hidden overlay.
     */
    private fun restoreLoadingAndHide(runtime: Runtime) {
        if (failed) hideLoadingPage(runtime.owner)
        val loadingPage = loading?.takeIf { it.owner === runtime.owner }?.page
        loadingPage?.restoreAccessibility()
        try {
            runtime.overlay?.hide()
        } finally {
            loadingPage?.bringForward()
        }
    }

    /**
     * Marks the controller unavailable, closes the request with the runtime error attached, and
     * retires the runtime of whichever owner holds it.
     */
    private fun failRuntime(error: Throwable) {
        failed = true
        Log.e(logTag, "Could not start the embedded Tuanjie runtime", error)
        request?.let { hideLoadingPage(it.owner) }
        close("4200", "无法加载内嵌的团结运行时", error)
        runtime?.let { releaseHost(it.owner) }
    }

    /**
     * Page, controller and request are released first, so the request's promise is rejected before
     * the runtime is unloaded.
     */
    fun releaseHost(owner: Any) {
        hideLoadingPage(owner)
        clearController(owner)
        cancelRequest(owner)
        val activeRuntime = runtime?.takeIf { it.owner === owner } ?: return
        retireRuntime(activeRuntime)
    }

    /**
     * runtime is cleared and retiringRuntime set before unloading, so open and prewarm refuse
     * until the player's exit callback or the timeout clears it.
     */
    private fun retireRuntime(old: Runtime) {
        runtime = null
        retiringRuntime = old
        clearPrewarmExpiry(old)
        old.overlay?.detach()
        try {
            pauseOffscreen(old)
            old.player.unload()
            main.postDelayed({
                if (retiringRuntime === old) {
                    retiringRuntime = null
                    failed = true
                    Log.e(logTag, "The embedded Tuanjie runtime did not finish unloading")
                }
            }, unloadTimeoutMs)
        } catch (error: RuntimeException) {
            // A throwing unload is treated as a non-restartable exit right away, which clears
            // retiringRuntime and sets failed.
            handlePlayerExit(old.token, restartable = false)
            Log.e(logTag, "Could not unload the embedded Tuanjie runtime", error)
        } catch (error: LinkageError) {
            handlePlayerExit(old.token, restartable = false)
            Log.e(logTag, "Could not unload the embedded Tuanjie runtime", error)
        } finally {
            old.offscreen?.close()
            old.offscreen = null
        }
    }

    /**
     * An exit of the retiring player only clears it. An exit of the current player drops the
     * runtime, detaches its overlay and rejects any request. The loading page is hidden unless the
     * exit is restartable, the controller has not failed, and no request of this owner is open.
     * failed becomes true when the exit is not restartable and stays true.
     */
    private fun handlePlayerExit(token: Any, restartable: Boolean) {
        if (retiringRuntime?.token === token) {
            retiringRuntime = null
            failed = failed || !restartable
            return
        }
        val exitedRuntime = runtime?.takeIf { it.token === token } ?: return
        val activeRequest = request
        if (restartable && !failed) {
            if (activeRequest?.owner === exitedRuntime.owner) {
                hideLoadingPage(exitedRuntime.owner)
            }
        } else {
            hideLoadingPage(exitedRuntime.owner)
        }
        runtime = null
        clearPrewarmExpiry(exitedRuntime)
        exitedRuntime.offscreen?.close()
        exitedRuntime.offscreen = null
        val loadingPage = loading?.takeIf { it.owner === exitedRuntime.owner }?.page
        loadingPage?.restoreAccessibility()
        try {
            exitedRuntime.overlay?.detach()
        } finally {
            loadingPage?.bringForward()
        }
        close("4001", "团结在场景就绪前退出", null)
        failed = failed || !restartable
    }

    /**
     * id is a random UUID that player events must echo back. assemblingRemoteScene starts true
     * only for remote scenes and is cleared by finishRemoteScene.
     */
    private class SceneRequest(
        val owner: Any,
        val sceneId: String,
        val modelSession: TuanjieModelSession?,
        val orientation: Int,
        val remoteScene: JSONObject?,
        var promise: Promise?,
    ) {
        val id: String = UUID.randomUUID().toString()
        var sent = false
        var assemblingRemoteScene = remoteScene != null
    }

    /**
     * pending holds the showLoadingPage promise until the page is ready or discarded, and timeout
     * holds the runnable posted for loadingPageTimeoutMs.
     */
    private class LoadingSession(
        val owner: Any,
        val id: String,
        val origin: String,
        val url: String,
        val privateProfile: Boolean,
        var pending: Promise?,
    ) {
        var page: WalletGameLoadingPage? = null
        var timeout: Runnable? = null
    }

    private class ControllerSession(
        val owner: Any,
        val config: WalletGameControllerConfig,
        val emitInput: (WritableMap) -> Unit,
        val emitPresentation: (WritableMap) -> Unit,
    )

    /**
     * token tells this player's exit callback apart from other instances. booted is set by the
     * first boot event, and prewarmExpiry and offscreen exist only while prewarming.
     */
    private class Runtime(
        val owner: Any,
        val token: Any,
        val player: TuanjiePlayerHandle,
    ) {
        var booted = false
        var overlay: SceneOverlay? = null
        var prewarmExpiry: Runnable? = null
        var offscreen: ImageReader? = null
    }
    /**
     * A single tracker shared by every scene; close() is called on it whenever a request closes.
     */
    private val models = TuanjieModelRequests()
}
