package app.timing.contract

interface ActivityListener {

    /**
     * The new activity is expected at the end of activities.
     */
    fun onActivityAdded()

    /** Called with the activity's index before it leaves the list. */
    fun onActivityRemoved(index: Int)
}
