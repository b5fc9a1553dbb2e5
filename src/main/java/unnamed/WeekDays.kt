package unnamed

/** Weekday names, Saturday first; the last one is the weekend. */
object WeekDays {
    @JvmField
    val items = arrayOf("شنبه", "یکشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه", "پنجشنبه", "جمعه")
}
