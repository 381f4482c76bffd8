// Stand-in for Expo (see README, "Stand-ins"): passes application events to Expo modules'
// application lifecycle listeners. No Expo module with such a listener is bundled here.
package expo.modules

import android.app.Application
import android.content.res.Configuration

object ApplicationLifecycleDispatcher {
  @JvmStatic
  fun onApplicationCreate(application: Application) = Unit

  @JvmStatic
  fun onConfigurationChanged(application: Application, newConfig: Configuration) = Unit
}
