/*
 * An activity row: a nullable id, a name, and timings null until loaded.
 */
package app.timing.data

data class Activity(val id: Int?, val name: String, var timings: ArrayList<Timing>?)
