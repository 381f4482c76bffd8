package com.alvanex.app

import android.content.Context
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import expo.modules.updates.GPCBackgroundUpdateManager
import expo.modules.updates.IUpdatesController.FetchUpdateResult
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The update check that runs when the app goes to the background. */
@RunWith(RobolectricTestRunner::class)
@OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
class BackgroundUpdateTest {
  private val context: Context = RuntimeEnvironment.getApplication()
  private val server = MockWebServer()
  private val work get() = WorkManager.getInstance(context).getWorkInfosForUniqueWork("gpc-signed-app-update").get()

  @Before
  fun setUp() {
    WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    server.start()
    // The update URL in the app's settings points at this machine.
    shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
      .applicationInfo!!.metaData.putString("expo.modules.updates.EXPO_UPDATE_URL", server.url("/manifest").toString())
  }

  @After
  fun tearDown() = server.shutdown()

  /** Waits while running the main looper, where WorkManager starts its workers. */
  private fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
      idle()
      Thread.sleep(10)
    }
  }

  private fun <T> Deferred<T>.result(): T {
    waitFor { isCompleted }
    return getCompleted()
  }

  @Test
  fun goingToTheBackgroundFetchesTheUpdateForTheAwaitingCaller() {
    server.enqueue(MockResponse().setBody("""{"id":"update-2"}"""))
    val app = TestApp()
    app.controller.pause().stop()
    waitFor { work.isNotEmpty() }
    val awaiting = GlobalScope.async { GPCBackgroundUpdateManager.fetchUpdate(context) }
    WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(work.single().id)
    val result = awaiting.result()
    assertEquals("update-2", (result as FetchUpdateResult.Success).manifest.getString("id"))
    waitFor { work.single().state == WorkInfo.State.SUCCEEDED }
    assertEquals(WorkInfo.State.SUCCEEDED, work.single().state)
    app.close()
  }

  @Test
  fun aSecondStopWithinHalfAnHourSchedulesNothing() {
    server.enqueue(MockResponse().setResponseCode(204))
    val app = TestApp()
    app.controller.pause().stop()
    waitFor { work.isNotEmpty() }
    val first = work.single().id
    WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(first)
    waitFor { work.single().state == WorkInfo.State.SUCCEEDED }

    app.controller.restart().resume().pause().stop()
    Thread.sleep(200)
    assertEquals(listOf(first), work.map { it.id })
    app.close()
  }
}
