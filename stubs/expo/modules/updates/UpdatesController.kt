// Replacement for expo-updates' controller (see README, "Stand-ins"): asks the update server named
// by the app's settings (the manifest's expo.modules.updates.EXPO_UPDATE_URL meta-data) for the
// update manifest over HTTP. A 200 answer with a manifest is a new update, 204 is no update, and
// anything else is an error.
package expo.modules.updates

import android.content.Context
import android.content.pm.PackageManager
import expo.modules.updates.IUpdatesController.FetchUpdateResult
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class UpdatesController(private val context: Context) : IUpdatesController {
  override suspend fun fetchUpdate(): FetchUpdateResult = withContext(Dispatchers.IO) {
    try {
      val settings = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
      val url = settings?.getString(UPDATE_URL) ?: throw IOException("No update URL in the app's settings")
      val request = Request.Builder()
        .url(url)
        .header("Accept", "application/expo+json, application/json")
        .header("expo-platform", "android")
        .build()
      client.newCall(request).execute().use { response ->
        when (response.code) {
          204 -> FetchUpdateResult.NoUpdateAvailable()
          200 -> {
            val manifest = JSONObject(response.body!!.string())
            require(manifest.optString("id").isNotEmpty()) { "The update manifest has no id" }
            FetchUpdateResult.Success(manifest)
          }
          else -> throw IOException("The update server answered ${response.code}")
        }
      }
    } catch (error: Exception) {
      FetchUpdateResult.ErrorResult(error)
    }
  }

  private companion object {
    const val UPDATE_URL = "expo.modules.updates.EXPO_UPDATE_URL"
    val client = OkHttpClient()
  }
}
