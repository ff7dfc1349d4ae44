/*
 * Keeps one process-wide map from an activity id, possibly null, to its timings.
 */
package app.timing.contract

import app.timing.data.Timing

object TimingCache {
    val cache = HashMap<Int?, ArrayList<Timing>>()
}
