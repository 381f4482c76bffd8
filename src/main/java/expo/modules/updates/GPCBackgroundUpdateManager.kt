/*
 * Merges native update fetches so at most one background job runs at a time, and every caller gets
 * its result. fetchUpdate creates a Pending entry under the lock, or joins the existing one. Only
 * the caller that creates it records the check time and enqueues the WorkManager job, passing the
 * entry's random id. Calling finish with that id completes the shared deferred, clears the entry
 * and cancels the watcher that otherwise reports an error.
 */
package expo.modules.updates

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import expo.modules.updates.IUpdatesController.FetchUpdateResult
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal object GPCBackgroundUpdateManager {
  private data class Pending(
    val id: String,
    val result: CompletableDeferred<FetchUpdateResult>,
    var observer: Job? = null
  )

  private val lock = Any()
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  private var pending: Pending? = null

  fun scheduleIfDue(context: Context) {
    val appContext = context.applicationContext
    val lastCheck = appContext
      .getSharedPreferences("gpc-native-update-schedule", Context.MODE_PRIVATE)
      .getLong("lastCheck", 0L)
    val now = System.currentTimeMillis()
    // Skips when the last check was under 30 minutes ago, e.g. 20 minutes passes the test and
    // returns. A clock set before lastCheck makes now smaller, so it schedules anyway.
    if (now >= lastCheck && now - lastCheck < 30 * 60 * 1000) return
    scope.launch {
      fetchUpdate(appContext)
    }
  }

  suspend fun fetchUpdate(context: Context): FetchUpdateResult {
    val appContext = context.applicationContext
    // Concurrent callers all receive the same Pending, but only the first gets shouldSchedule
    // true.
    val (current, shouldSchedule) = synchronized(lock) {
      pending?.let { return@synchronized it to false }
      Pending(UUID.randomUUID().toString(), CompletableDeferred()).also {
        pending = it
      } to true
    }

    if (shouldSchedule) {
      try {
        // The time is saved before enqueueing, so scheduleIfDue throttles even when enqueueing
        // throws.
        appContext.getSharedPreferences("gpc-native-update-schedule", Context.MODE_PRIVATE)
          .edit()
          .putLong("lastCheck", System.currentTimeMillis())
          .apply()
        val manager = WorkManager.getInstance(appContext)
        val request = OneTimeWorkRequest.Builder(GPCBackgroundUpdateWorker::class.java)
          .setInputData(Data.Builder().putString("requestId", current.id).build())
          .setConstraints(
            Constraints.Builder()
              .setRequiredNetworkType(NetworkType.CONNECTED)
              .build()
          )
          .setBackoffCriteria(BackoffPolicy.LINEAR, 30, TimeUnit.SECONDS)
          .addTag("gpc-signed-app-update")
          .build()
        // APPEND_OR_REPLACE queues this request behind any unfinished job of the same name instead
        // of dropping it.
        manager.enqueueUniqueWork(
          "gpc-signed-app-update",
          ExistingWorkPolicy.APPEND_OR_REPLACE,
          request
        )
        // Fails the pending request if the work ends without the worker having reported a result.
        current.observer = scope.launch {
          val info = manager.getWorkInfoByIdFlow(request.id)
            .filterNotNull()
            .first { it.state.isFinished }
          // Has no effect when a result has already cleared this id.
          finish(
            current.id,
            FetchUpdateResult.ErrorResult(
              IllegalStateException("Native update work ended: ${info.state}")
            )
          )
        }
      } catch (error: Exception) {
        // Completes the deferred so awaiting callers don't hang when setup throws.
        finish(current.id, FetchUpdateResult.ErrorResult(error))
      }
    }

    return current.result.await()
  }

  fun finish(id: String, result: FetchUpdateResult) {
    val completed = synchronized(lock) {
      // A finish with a stale or repeated id finds no match and returns without completing
      // anything.
      pending?.takeIf { it.id == id }?.also { pending = null }
    } ?: return
    completed.result.complete(result)
    completed.observer?.cancel()
  }
}
