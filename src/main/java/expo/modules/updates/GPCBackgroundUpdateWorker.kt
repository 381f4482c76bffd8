/*
 * The WorkManager job that GPCBackgroundUpdateManager enqueues: asks the updates controller for an
 * update and hands the result to the manager under the job's requestId. A fetch that throws is
 * handed on as an ErrorResult.
 */
package expo.modules.updates

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import expo.modules.updates.IUpdatesController.FetchUpdateResult

internal class GPCBackgroundUpdateWorker(
  context: Context,
  params: WorkerParameters,
) : CoroutineWorker(context, params) {
  override suspend fun doWork(): Result {
    val requestId = inputData.getString("requestId") ?: return Result.failure()
    val result = try {
      UpdatesController(applicationContext).fetchUpdate()
    } catch (error: Exception) {
      FetchUpdateResult.ErrorResult(error)
    }
    GPCBackgroundUpdateManager.finish(requestId, result)
    return Result.success()
  }
}
