/*
 * Callbacks MainActivity implements so the presenter can redraw lists, drop a timing row, prompt
 * and show messages.
 */
package app.timing.contract

import app.timing.data.Activity

interface ActivityView {

    fun showActivities(activities: ArrayList<Activity>)

    fun showSelectedActivity()

    fun refreshActivities()

    fun onActivityAdded()

    fun removeTiming(index: Int)

    fun promptCreateActivity()

    fun showMessage(message: String)
}
