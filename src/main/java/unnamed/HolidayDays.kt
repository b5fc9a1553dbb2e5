package unnamed

/** Weekday names as CalendarDate.dayOfWeek() gives them, Saturday first; the last one is the weekend. */
object HolidayDays {
    @JvmField
    val days = arrayOf("شنبه", "یکشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه", "پنجشنبه", "جمعه")
}
