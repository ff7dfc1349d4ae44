package app.timing.contract

import android.content.Context
import app.timing.data.Activity
import app.timing.data.Timing

interface ActivityContract {

    fun initialize(context: Context?, selected: Int)

    fun saveTiming(time: Long, activityId: Int?): Timing?

    fun deleteTiming(index: Int)

    fun addActivity(activityName: String): Boolean

    fun selectActivity(activityId: Int)

    fun deleteActivity(activityName: String?)

    /** The state that the presenter and the screen share: the activities and the selected index. */
    companion object {
        // An index into activities, or null when none is chosen. Both live in the companion, so
        // they outlast any one screen.
        var activities: ArrayList<Activity> = arrayListOf()
        var selected: Int? = null
    }
}
