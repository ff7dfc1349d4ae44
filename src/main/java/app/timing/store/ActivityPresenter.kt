/*
 * Keeps the timer's activities and their saved timings in step across the SQLite database, the
 * shared activities list and selection index in ActivityContract's companion, TimingCache, and the
 * view. Each change writes to the database first, opening a writable database and closing it
 * afterwards. Only on success does it update the in-memory list, the cache and the view.
 * initialize must run with a non-null context before the other methods, because it sets
 * viewContext, which every message lookup reads, and creates dbHelper. New row ids are the table's
 * MAX(id) plus one.
 */
package app.timing.store

import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import app.timing.contract.ActivityContract
import app.timing.contract.ActivityContract.Companion.activities
import app.timing.contract.ActivityContract.Companion.selected
import app.timing.contract.ActivityRegistry
import app.timing.contract.ActivityView
import app.timing.contract.TimingCache
import app.timing.data.Activity
import app.timing.data.Timing
import app.timing.data.TimingDbHelper
import com.andrea.advanced_workout_clock.R
import java.util.GregorianCalendar

class ActivityPresenter(private val view: ActivityView) : ActivityContract {

    /**
     * Null until initialize receives a context; the other methods check it and show INTERNAL_ERROR
     * instead of touching the database.
     */
    private var dbHelper: TimingDbHelper? = null

    private lateinit var viewContext: Context

    /**
     * The selected parameter is not read; if at least one activity loads, the shared selection is
     * set to the first one.
     */
    override fun initialize(context: Context?, selected: Int) {
        if (context != null) {
            this.viewContext = context
            dbHelper = TimingDbHelper(context)
            activities = dbHelper!!.loadActivities()
            view.showActivities(activities)
            if (activities.size > 0) {
                ActivityContract.selected = 0
            }
        }
    }

    /**
     * Returns the stored Timing, or null when activityId is null, dbHelper is null or the insert
     * throws; a null activityId also prompts the user to create an activity.
     */
    override fun saveTiming(time: Long, activityId: Int?): Timing? {
        if (activityId == null) {
            view.showMessage(viewContext.getString(R.string.CREATE_ACTIVITY_HINT))
            view.promptCreateActivity()
            return null
        }

        var timing: Timing? = null
        if (dbHelper != null) {

            val timestamp = System.currentTimeMillis()

            val database = dbHelper!!.writableDatabase
            val cursor = database.rawQuery(
                "SELECT MAX(id) FROM timing",
                null)

            // The next id is the largest existing id plus one, so a table whose highest id is 7
            // gives 8; id stays 0 only when the cursor has no row.
            var id = 0
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0)
                id++
            }
            cursor.close()

            val values = ContentValues()
            values.put("id", id)
            values.put("time", time)
            values.put("timestamp", timestamp)
            values.put("activity_id", activityId)
            // The database is closed on both paths; a SQLException leaves timing null, which leads
            // to the INTERNAL_ERROR message below.
            try {
                database.insertOrThrow("timing", null, values)
                database.close()

                val date = GregorianCalendar()
                date.timeInMillis = timestamp

                timing = Timing(id, time, date)
            } catch (sqle: SQLException) {
                database.close()
            }
        }

        if (timing != null) {

            // The cache is keyed by the selected activity's id, not by the activityId argument; a
            // missing entry gets a new one-element list, otherwise the timing is appended.
            TimingCache.apply {

                val activity = activities[selected!!]
                if (activity.id != null) {
                    if (cache[activity.id] == null) {
                        cache[activity.id] = arrayListOf(timing)
                    } else {
                        cache[activity.id]!!.add(timing)
                    }
                }
            }

            if (selected != null) {
                // Appends to the selected activity's own list, which must already be non-null
                // here.
                activities[selected!!].timings!!.add(timing)
            }
            view.showMessage(viewContext.getString(R.string.SAVE_TIMING_SUCCES))
            return timing
        } else {
            view.showMessage(viewContext.getString(R.string.INTERNAL_ERROR))
        }

        return null
    }

    /**
     * index is a position in the selected activity's timings list, and the view is told to remove
     * the same position.
     */
    override fun deleteTiming(index: Int) {

        if (selected == null) {
            view.showMessage(viewContext.getString(R.string.NO_SELECTED_ACTIVITY))
            return
        }

        if (dbHelper == null) {
            view.showMessage(viewContext.getString(R.string.INTERNAL_ERROR))
            return
        }

        // The bounds checks above and below run before any list lookup, so an out-of-range
        // selection or index only produces a message.
        val selectedIndex = selected!!
        if (selectedIndex >= activities.size) {
            view.showMessage(viewContext.getString(R.string.INTERNAL_ERROR))
            return
        }

        val activity = activities[selectedIndex]
        if (activity.timings == null) {
            view.showMessage(viewContext.getString(R.string.INTERNAL_ERROR))
            return
        }

        if (index >= activity.timings!!.size) {
            view.showMessage(viewContext.getString(R.string.INTERNAL_ERROR))
            return
        }

        val activityId = try {
            activities[selected!!].id
        } catch (e: ArrayIndexOutOfBoundsException) {
            view.showMessage(viewContext.getString(R.string.INTERNAL_ERROR))
            return
        }
        val timingId = try {
            activities[selected!!].timings!![index].id
        } catch (e: Exception) {
            view.showMessage(viewContext.getString(R.string.INTERNAL_ERROR))
            return
        }

        val database = dbHelper!!.writableDatabase

        // Matches both the timing id and the activity id; the result is the number of deleted
        // rows, and 0 leaves memory and view unchanged.
        val result = database.delete("timing", "id = ? AND activity_id = ?",
            arrayOf(timingId.toString(), activityId.toString()))
        database.close()
        if (result > 0) {

            if (TimingCache.cache[activityId] != null) {
                // The cache list is replaced by a filtered copy that lacks the deleted id, rather
                // than being edited in place.
                TimingCache.cache[activityId] =
                    TimingCache.cache[activityId]!!
                        .filterTo(ArrayList()) { it.id != timingId }
            }

            activities[selectedIndex].timings!!.removeAt(index)

            view.removeTiming(index)
        } else {
            view.showMessage(viewContext.getString(R.string.INTERNAL_ERROR))
        }
    }

    /**
     * Returns true only when the insert succeeds; the name is trimmed first, so input of only
     * spaces counts as empty.
     */
    override fun addActivity(activityName: String): Boolean {

        if (dbHelper == null) {
            view.showMessage(viewContext.getString(R.string.INTERNAL_ERROR))
            return false
        }

        val name = activityName.trim()

        if (name.isEmpty()) {
            view.showMessage(viewContext.getString(R.string.ADD_EMPTY_ACTIVITY))
            return false
        }

        var activity: Activity? = null

        val database = dbHelper!!.writableDatabase
        val cursor = database.rawQuery(
            "SELECT MAX(id) FROM chronometer_activity",
            null)

        var id = 0
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0)
            id++
        }
        cursor.close()

        val values = ContentValues()
        values.put("id", id)
        values.put("name", name)
        try {
            database.insertOrThrow("chronometer_activity", null, values)
            database.close()

            // Starts with an empty, non-null timings list, so saveTiming can append to it right
            // away.
            activity = Activity(id, name, arrayListOf())
        } catch (sqle: SQLException) {
            database.close()
        }

        if (activity != null) {
            activities.add(activity)
            // The listener is told before the view refreshes, and the selection then moves to the
            // new last entry; with three existing activities it becomes 3.
            ActivityRegistry.apply {
                listener?.onActivityAdded()
            }
            view.showMessage(viewContext.getString(R.string.ADD_ACTIVITY_SUCCESS))
            view.refreshActivities()
            view.onActivityAdded()
            selected = activities.size - 1
            return true
        } else {
            view.showMessage(viewContext.getString(R.string.ADD_ACTIVITY_DB_ERROR))
            return false
        }
    }

    override fun selectActivity(activityId: Int) {
        if (dbHelper == null) {
            view.showMessage(viewContext.getString(R.string.INTERNAL_ERROR))
            return
        }

        var newIndex: Int? = null
        // The loop does not stop at the first match, so if ids repeated, the last match would win.
        for (i in 0 until activities.size) {
            if (activities[i].id == activityId) {
                newIndex = i
            }
        }

        if (newIndex == null) {
            view.showMessage(viewContext.getString(R.string.INTERNAL_ERROR))
        } else {

            // Timings are loaded from the database only on the first selection and reused after
            // that.
            if (activities[newIndex].timings == null) {
                activities[newIndex].timings = dbHelper!!.loadTimings(activityId)
            }

            selected = newIndex
            view.showSelectedActivity()
        }
    }

    /**
     * Deletes by name, so every row and every list entry with that name goes; nothing is shown
     * when no row matched.
     */
    override fun deleteActivity(activityName: String?) {

        if (dbHelper == null) {
            view.showMessage(viewContext.getString(R.string.INTERNAL_ERROR))
            return
        }

        if (activityName == null) {
            view.showMessage(viewContext.getString(R.string.NO_SELECTED_ACTIVITY))
            return
        }

        val database = dbHelper!!.writableDatabase

        val result = database.delete("chronometer_activity", "name = ?", arrayOf(activityName))
        database.close()

        if (result > 0) {

            // The listener receives the first matching position, taken before the entries are
            // removed from the list.
            val index = activities.indexOfFirst { it.name == activityName }
            if (index >= 0) {
                ActivityRegistry.apply {
                    listener?.onActivityRemoved(index)
                }
            }

            activities.removeAll { it.name == activityName }
            view.showMessage(viewContext.getString(R.string.DEL_ACTIVITY_SUCCESS))
            view.refreshActivities()
        }
    }
}
