/*
 * Creates and reads the SQLite store, which has a table of named activities, a table of timings
 * pointing at an activity id, and a trigger that deletes an activity's timings along with it. Each
 * load opens the readable database, walks a cursor in id order and closes both through use.
 */
package app.timing.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.GregorianCalendar

class TimingDbHelper(context: Context) : SQLiteOpenHelper(context, "timing.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE chronometer_activity (id INTEGER PRIMARY KEY, name TEXT NOT NULL)")
        db.execSQL("CREATE TABLE timing (id INTEGER PRIMARY KEY, time INTEGER NOT NULL, " +
            "timestamp INTEGER NOT NULL, activity_id INTEGER NOT NULL)")
        // A new activity may get a deleted one's id, so its timings must not outlive it.
        db.execSQL("CREATE TRIGGER delete_timings AFTER DELETE ON chronometer_activity " +
            "BEGIN DELETE FROM timing WHERE activity_id = OLD.id; END")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** The stored activities in id order, their timings not loaded yet. */
    fun loadActivities(): ArrayList<Activity> = readableDatabase.use { db ->
        db.rawQuery("SELECT id, name FROM chronometer_activity ORDER BY id", null).use { cursor ->
            val activities = ArrayList<Activity>()
            while (cursor.moveToNext()) {
                // Timings stay null here until they are loaded for the selected activity.
                activities.add(Activity(cursor.getInt(0), cursor.getString(1), null))
            }
            activities
        }
    }

    /**
     * Returns the activity's timings in id order; an id with no rows gives an empty list.
     */
    fun loadTimings(activityId: Int): ArrayList<Timing> = readableDatabase.use { db ->
        db.rawQuery("SELECT id, time, timestamp FROM timing WHERE activity_id = ? ORDER BY id",
            arrayOf(activityId.toString())).use { cursor ->
            val timings = ArrayList<Timing>()
            while (cursor.moveToNext()) {
                val date = GregorianCalendar()
                date.timeInMillis = cursor.getLong(2)
                timings.add(Timing(cursor.getInt(0), cursor.getLong(1), date))
            }
            timings
        }
    }
}
