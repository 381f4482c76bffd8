// Replacement for the part of expo-updates that the background update check uses (see README,
// "Stand-ins"): expo-updates is an npm-only source. A controller fetches the update manifest.
package expo.modules.updates

import org.json.JSONObject

interface IUpdatesController {
  suspend fun fetchUpdate(): FetchUpdateResult

  sealed class FetchUpdateResult {
    /** The server offers an update: its manifest. */
    class Success(val manifest: JSONObject) : FetchUpdateResult()

    /** The server has no update for this app. */
    class NoUpdateAvailable : FetchUpdateResult()

    class ErrorResult(val error: Exception) : FetchUpdateResult()
  }
}
