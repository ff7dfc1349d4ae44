/*
 * Runs one screen that times workouts per activity, with a spinner of activity names, a start/stop
 * toggle over a chronometer and a list of the selected activity's timings. Clicks and selections
 * go to the presenter, which answers through the ActivityView methods and, for additions and
 * removals, through the ActivityListener this screen registers in ActivityRegistry. The activity
 * list and selected index live in ActivityContract's companion, shared with the presenter, so
 * show, select and showSelectedActivity read them and not their arguments. onCreate wires every
 * view before registering and initializing, because the callbacks use the lateinit adapters and
 * spinner.
 */
package app.timing

import android.app.AlertDialog
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Chronometer
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.Toast
import android.widget.ToggleButton
import app.res.LayoutRes
import app.timing.contract.ActivityContract.Companion.activities
import app.timing.contract.ActivityContract.Companion.selected
import app.timing.contract.ActivityListener
import app.timing.contract.ActivityRegistry
import app.timing.contract.ActivityView
import app.timing.data.Activity
import app.timing.data.Timing
import app.timing.store.ActivityPresenter
import com.andrea.advanced_workout_clock.R

/** The app's start: one screen for the activities, the chronometer and the timings. */
class MainActivity : android.app.Activity(), ActivityView, ActivityListener,
    AdapterView.OnItemSelectedListener {

    private val presenter = ActivityPresenter(this)

    private lateinit var spinner: Spinner
    private lateinit var names: ArrayAdapter<String>
    /**
     * One formatted row per timing of the selected activity, in the same order, so a row position
     * is also the timing index for deleteTiming and removeTiming.
     */
    private lateinit var rows: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        names = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, ArrayList())
        spinner = requireViewById(R.id.activities)
        spinner.adapter = names
        spinner.onItemSelectedListener = this

        rows = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        val list = requireViewById<ListView>(R.id.timings)
        list.adapter = rows
        list.setOnItemLongClickListener { _, _, position, _ ->
            presenter.deleteTiming(position)
            true
        }

        requireViewById<Button>(R.id.add).setOnClickListener { promptCreateActivity() }
        requireViewById<Button>(R.id.delete).setOnClickListener {
            // The delete goes by name, with null when nothing is selected; the tests show every
            // activity with that name is removed.
            presenter.deleteActivity(selected?.let { activities[it].name })
        }

        val chronometer = requireViewById<Chronometer>(R.id.chronometer)
        requireViewById<ToggleButton>(R.id.start_stop).setOnCheckedChangeListener { _, running ->
            if (running) {
                chronometer.base = SystemClock.elapsedRealtime()
                chronometer.start()
            } else {
                chronometer.stop()
                val time = SystemClock.elapsedRealtime() - chronometer.base
                // A null result means nothing was saved, so the list is rebuilt only after a
                // successful save.
                if (presenter.saveTiming(time, selected?.let { activities[it].id }) != null) {
                    showSelectedActivity()
                }
            }
        }

        ActivityRegistry.listener = this
        presenter.initialize(this, 0)
    }

    override fun showActivities(activities: ArrayList<Activity>) = show(0)

    override fun refreshActivities() = show(selected ?: 0)

    /** Lists the activity names and selects the one at [index], or the last when it is past the end. */
    private fun show(index: Int) {
        names.clear()
        names.addAll(activities.map { it.name })
        // Clamps past the end, so index 3 with two activities selects 1; an empty list gives -1,
        // which select treats as no selection.
        select(minOf(index, activities.size - 1))
    }

    private fun select(index: Int) {
        if (index < 0) {
            selected = null
            rows.clear()
        } else {
            spinner.setSelection(index)
            // The !! relies on every shown activity having an id, as rows loaded from the database
            // do.
            presenter.selectActivity(activities[index].id!!)
        }
    }

    override fun showSelectedActivity() {
        rows.clear()
        // Both !! need a selected activity whose timings have been loaded; loadActivities leaves
        // them null.
        rows.addAll(activities[selected!!].timings!!.map { format(it) })
    }

    /**
     * 61_500 ms gives minutes 1, seconds 61 % 60 = 1 and millis 500, so 01:01.500, then the date
     * as yyyy-MM-dd and HH:mm, with %< reusing the date; minutes never wrap into hours.
     */
    private fun format(timing: Timing) = "%02d:%02d.%03d    %tF %<tR".format(
        timing.time / 60000, timing.time / 1000 % 60, timing.time % 1000, timing.date)

    /** Called both as the view and as the registry's listener: selecting the new activity twice is harmless. */
    override fun onActivityAdded() = select(activities.size - 1)

    /** The activity that takes the removed one's place is selected when the list is shown again. */
    override fun onActivityRemoved(index: Int) {
        selected = index
    }

    override fun removeTiming(index: Int) = rows.remove(rows.getItem(index))

    override fun promptCreateActivity() {
        val view = layoutInflater.inflate(LayoutRes.custom_dialog, null)
        AlertDialog.Builder(this)
            .setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                presenter.addActivity(view.requireViewById<EditText>(R.id.name).text.toString())
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun showMessage(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) =
        presenter.selectActivity(activities[position].id!!)

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
