/*
 * Holds a single process-wide ActivityListener, set by the screen in onCreate.
 */
package app.timing.contract

object ActivityRegistry {
    var listener: ActivityListener? = null
}
