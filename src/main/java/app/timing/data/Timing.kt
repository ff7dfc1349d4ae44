/*
 * One recorded duration in milliseconds with its calendar timestamp.
 */
package app.timing.data

import java.util.GregorianCalendar

data class Timing(val id: Int, val time: Long, val date: GregorianCalendar)
