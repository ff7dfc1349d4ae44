/*
 * Drives MainActivity under Robolectric as a user would and checks both the screen and the stored
 * data. Each helper clicks a view, the dialog or the list, then idles the main looper so posted
 * work and toasts finish before any assertion. Calling start again builds a fresh screen over the
 * same database, which tells what was stored apart from what the list happens to show. Durations
 * come from advancing the looper's clock, and refuseInsertsInto makes one table reject inserts so
 * the error toasts can be checked.
 */
package app.timing

import android.app.AlertDialog
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.ToggleButton
import app.timing.data.TimingDbHelper
import com.andrea.advanced_workout_clock.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Date

/** Each job as a user meets it on the launcher activity: its buttons, dialog, spinner and list. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup runs the activity through create, start and resume, so onCreate has wired the views
     * and initialized the presenter.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun MainActivity.add(name: String) {
        requireViewById<Button>(R.id.add).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.requireViewById<EditText>(R.id.name).setText(name)
        // OK runs the dialog's listener, which passes the typed name to the presenter.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Starts the chronometer, lets [millis] pass and stops it. */
    private fun MainActivity.time(millis: Long) {
        val startStop = requireViewById<ToggleButton>(R.id.start_stop)
        startStop.performClick()
        // Advancing the main looper's clock also moves SystemClock.elapsedRealtime, so the
        // chronometer measures about millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        startStop.performClick()
        idle()
    }

    private fun MainActivity.choose(position: Int) {
        requireViewById<Spinner>(R.id.activities).setSelection(position)
        idle()
    }

    private fun MainActivity.delete() {
        requireViewById<Button>(R.id.delete).performClick()
        idle()
    }

    private fun MainActivity.longPress(position: Int) {
        val list = requireViewById<ListView>(R.id.timings)
        // Calls the listener directly, with position as both the position and the id.
        list.onItemLongClickListener.onItemLongClick(list, null, position, position.toLong())
        idle()
    }

    private fun MainActivity.names(): List<Any> {
        val spinner = requireViewById<Spinner>(R.id.activities)
        return (0 until spinner.count).map { spinner.getItemAtPosition(it) }
    }

    private fun MainActivity.selectedName() = requireViewById<Spinner>(R.id.activities).selectedItem

    /** The shown times, to a tenth of a second: Robolectric's clock may add a frame to a run. */
    private fun MainActivity.times(): List<String> {
        val list = requireViewById<ListView>(R.id.timings)
        // A row such as 01:01.500 followed by the date becomes 01:01.5.
        return (0 until list.count).map { (list.getItemAtPosition(it) as String).take(7) }
    }

    /** Makes the app's database refuse every insert into [table], as a constraint violation would. */
    private fun MainActivity.refuseInsertsInto(table: String) = TimingDbHelper(this).writableDatabase.use {
        // A separate helper opens the same file, so the trigger stays in place for the screen's
        // later inserts in that test.
        it.execSQL("CREATE TRIGGER refuse BEFORE INSERT ON $table BEGIN SELECT RAISE(ABORT, 'refused'); END")
    }

    private fun MainActivity.toast(id: Int) = assertEquals(getString(id), ShadowToast.getTextOfLatestToast())

    @Test
    fun openShowsTheStoredActivitiesWithTheFirstSelectedAndItsTimings() {
        // 61_500 ms is one minute and one and a half seconds, hence 01:01.5 on the second screen.
        start().apply { add("Run"); time(61_500); add("Swim") }

        val screen = start()
        assertEquals(listOf("Run", "Swim"), screen.names())
        assertEquals("Run", screen.selectedName())
        assertEquals(listOf("01:01.5"), screen.times())
        val row = screen.requireViewById<ListView>(R.id.timings).getItemAtPosition(0) as String
        // %tF of now is today's yyyy-MM-dd, which the row's date part must contain.
        assertTrue(row, row.contains("%tF".format(Date())))
    }

    @Test
    fun addStoresTheTrimmedNameAndSelectsItButRefusesABlankOneAndSaysWhenTheInsertFails() {
        val screen = start()
        screen.add("Run")
        screen.time(1_000)
        screen.add("  Swim ")
        screen.toast(R.string.ADD_ACTIVITY_SUCCESS)
        assertEquals(listOf("Run", "Swim"), screen.names())
        assertEquals("Swim", screen.selectedName())
        // The new activity starts with no timings even though Run has one.
        assertEquals(emptyList<String>(), screen.times())

        screen.add("   ")
        screen.toast(R.string.ADD_EMPTY_ACTIVITY)

        screen.refuseInsertsInto("chronometer_activity")
        screen.add("Walk")
        screen.toast(R.string.ADD_ACTIVITY_DB_ERROR)
        // A fresh screen confirms Walk never reached the database.
        assertEquals(listOf("Run", "Swim"), start().names())
    }

    @Test
    fun choosingAnActivityLoadsAndShowsItsOwnTimings() {
        start().apply { add("Run"); time(1_000); add("Swim"); time(2_000); time(3_000) }

        val screen = start()
        screen.choose(1)
        // Swim is selected after its add, so the 2 s and 3 s runs belong to it.
        assertEquals(listOf("00:02.0", "00:03.0"), screen.times())
        screen.choose(0)
        assertEquals(listOf("00:01.0"), screen.times())
    }

    @Test
    fun stoppingTheChronometerSavesTheTimeToTheSelectedActivityOrSaysWhenTheInsertFails() {
        val screen = start()
        screen.add("Run")
        screen.time(1_500)
        screen.toast(R.string.SAVE_TIMING_SUCCES)
        assertEquals(listOf("00:01.5"), screen.times())

        screen.refuseInsertsInto("timing")
        screen.time(2_000)
        screen.toast(R.string.INTERNAL_ERROR)
        // The failed save leaves only the first timing stored.
        assertEquals(listOf("00:01.5"), start().times())
    }

    @Test
    fun longPressDeletesTheTimingFromTheListAndTheDatabase() {
        val screen = start()
        screen.add("Run")
        screen.time(1_000)
        screen.time(2_000)
        screen.longPress(0)
        assertEquals(listOf("00:02.0"), screen.times())
        // Long-pressing position 0 removes the 1 s timing from both screen and store.
        assertEquals(listOf("00:02.0"), start().times())
    }

    @Test
    fun deletingANameRemovesEveryActivityWithItAndSelectsTheOneAfterThatTheNextTimingGoesTo() {
        val screen = start()
        screen.add("Run")
        screen.time(1_000)
        screen.add("Run")
        screen.add("Swim")
        screen.time(2_000)
        screen.add("Walk")
        // The positions are Run, Run, Swim and Walk, so 1 is the second Run.
        screen.choose(1)
        screen.delete()
        screen.toast(R.string.DEL_ACTIVITY_SUCCESS)
        assertEquals(listOf("Swim", "Walk"), screen.names())
        assertEquals("Swim", screen.selectedName())
        // Both Run entries go, along with the 1 s timing; Swim, now first, is selected with its 2
        // s timing.
        assertEquals(listOf("00:02.0"), screen.times())

        screen.time(3_000)
        assertEquals(listOf("00:02.0", "00:03.0"), start().times())
    }

    @Test
    fun withNoActivityLeftSavingAsksForOneAndDeletingSaysNoneIsSelected() {
        val screen = start()
        screen.add("Run")
        screen.time(1_000)
        // Deleting the only activity empties both the spinner and the list.
        screen.delete()
        assertEquals(emptyList<Any>(), screen.names())
        assertEquals(emptyList<String>(), screen.times())

        screen.delete()
        screen.toast(R.string.NO_SELECTED_ACTIVITY)

        // With nothing selected, stopping saves nothing, shows a hint and opens the name prompt.
        screen.time(1_000)
        screen.toast(R.string.CREATE_ACTIVITY_HINT)
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(prompt.isShowing && prompt.findViewById<EditText>(R.id.name) != null)
        assertEquals(emptyList<String>(), screen.times())
    }

    @Test
    fun aDeletedActivitysTimingsAreGoneForTheActivityThatGetsItsId() {
        val screen = start()
        screen.add("Run")
        screen.time(1_000)
        // SQLite gives a new row the largest id plus one, or 1 in an empty table, so Swim reuses
        // Run's id 1; the trigger already removed Run's timing, so none appear.
        screen.delete()
        screen.add("Swim")
        assertEquals(emptyList<String>(), start().times())
    }
}
