/*
 * Robolectric tests drive MainActivity through its Compose semantics tree without a Compose test
 * rule. Every created view root is recorded through ViewRootForTest's callback, and nodes are read
 * from the attached roots. Clicks and typing call the nodes' semantic actions directly, each
 * followed by idle() so loading and recomposition finish. Expected texts depend on the bundled
 * schedule.json, and relaunches within one test share the same SharedPreferences.
 */
package com.zalvorio.hyperion

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import com.zalvorio.hyperion.ui.ScheduleViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The callback is a static hook reassigned as each test instance is built, so it feeds only
     * the current test's list.
     */
    private val created = mutableListOf<ViewRootForTest>().also { list -> ViewRootForTest.onViewCreatedCallback = { list += it } }

    private fun launch(): MainActivity {
        // Frames move the clock on, so animations end.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    // Compose lays out when it draws, and Robolectric doesn't draw.
    private fun idle() = repeat(4) {
        // A real sleep gives the Dispatchers.IO load, which runs off the paused main looper, time
        // to finish.
        Thread.sleep(50)
        roots().forEach { it.view.requestLayout() }
        // Runs queued main-thread work and advances the clock 500 ms; four rounds let a result
        // posted back from IO be composed and laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun roots() = created.filter { it.view.isAttachedToWindow }

    /**
     * The merged tree (true) folds a button's or row's label into its clickable node, so searching
     * by label finds the node with OnClick.
     */
    private fun nodes() = roots().flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }

    private fun texts(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun texts() = nodes().flatMap(::texts)

    private fun click(label: String) {
        // Takes the first node carrying the label and throws if that node has no OnClick.
        nodes().first { label in texts(it) }.config[SemanticsActions.OnClick].action!!()
        idle()
    }

    private fun typeGroup(group: String) {
        nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(group))
        idle()
    }

    @Test
    fun onboardingSwitchIsSavedAcrossRelaunch() {
        launch()
        assertTrue("Welcome" in texts())
        click("Day/month date format")
        click("Start")
        assertTrue("14/09 09:00-10:30" in texts())
        // Drops the first activity's roots so only the relaunched one is searched; the preferences
        // remain.
        created.clear()
        launch()
        assertTrue("Welcome" !in texts())
        assertTrue("14/09 09:00-10:30" in texts())
    }

    @Test
    fun listShowsFirstSubgroupInStartOrder() {
        launch()
        click("Start")
        assertEquals(listOf("Algebra", "History", "Physics"), texts().filter { it in setOf("Physics", "Algebra", "History") })
        assertTrue("09/14 09:00-10:30" in texts())
    }

    @Test
    fun calendarViewShowsDayColumns() {
        launch()
        click("Start")
        click("Calendar")
        // matches needs the whole string, so only bare day headers such as "09/14" count.
        assertEquals(listOf("09/14", "09/15"), texts().filter { it.matches(Regex("../..")) })
        click("List")
        assertTrue("09/14" !in texts())
    }

    @Test
    fun subgroupIsFoundInAnyCaseAndUnknownOneIsReported() {
        launch()
        click("Start")
        typeGroup("B1")
        assertTrue(texts().containsAll(listOf("Literature", "Biology")))
        typeGroup("c9")
        assertTrue("No schedules for this subgroup" in texts())
    }

    @Test
    fun pullReloadsAndIndicatorStops() {
        val vm = ViewModelProvider(launch())[ScheduleViewModel::class.java]
        click("Start")
        vm.schedule.value -= "b1"
        idle()
        val t = SystemClock.uptimeMillis()
        // Steps 0 to 21 give one down, twenty moves and one up, each 16 ms later and 30 px lower,
        // dragging 630 px from y 100 to y 730.
        for (step in 0..21) {
            val action = if (step == 0) MotionEvent.ACTION_DOWN else if (step < 21) MotionEvent.ACTION_MOVE else MotionEvent.ACTION_UP
            roots()[0].view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16L, action, 160f, 100f + step * 30f, 0))
        }
        idle()
        assertTrue("b1" in vm.schedule.value)
        // No indeterminate progress node left means isRefreshing was cleared after the reload.
        assertTrue(nodes().none { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) == ProgressBarRangeInfo.Indeterminate })
    }

    @Test
    fun settingsSheetSavesSwitch() {
        val activity = launch()
        click("Start")
        click("Settings")
        click("Live indicator")
        assertTrue(activity.getSharedPreferences("settings", 0).getBoolean("show_live_indicator", false))
    }
}
