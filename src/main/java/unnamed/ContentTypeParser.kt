/*
 * Splits a Content-Type value at semicolons. getMimeType returns the trimmed part before the first
 * semicolon, or the whole value if there is none.
 */
package unnamed

object ContentTypeParser {
    fun getMimeType(contentType: String): String {
        var mimeType: String = contentType
        if (contentType.contains(";", false)) {
            mimeType = Regex(";").split(contentType, 0)[0].trim()
        }
        return mimeType
    }

    /**
     * Reads only the second part: "text/html; charset=utf-8" gives "UTF-8". With no semicolon, or
     * with a first parameter other than charset, it returns "UTF-8".
     */
    fun getCharset(contentType: String): String {

        if (!contentType.contains(";", false)) {
            return "UTF-8"
        }

        val mtype = Regex(";").split(contentType, 0)
        val mts = Regex("=").split(mtype[1], 0)

        return if (mts[0].trim().contains("charset", false)) {
            mts[1].trim().toUpperCase()
        } else {
            "UTF-8"
        }

    }
}
