package unnamed

object ContentTypeParser {
    /**
     * For "text/html; charset=utf-8" returns "text/html"; input without ';' is returned unchanged
     * and untrimmed.
     */
    fun getMimeType(contentType: String): String {
        var mimeType: String = contentType
        if (StringSplitter.contains(contentType, ";", false)) {
            mimeType = StringSplitter.trim(
                KeyMatcher(";").split(contentType, 0)[0]
            ).toString()
        }
        return mimeType
    }

    fun getCharset(contentType: String): String {

        if (!StringSplitter.contains(contentType, ";", false)) {
            return "UTF-8"
        }

        val mtype = KeyMatcher(";").split(contentType, 0)
        val mts = KeyMatcher("=").split(mtype[1], 0)

        // For "text/html; charset=utf-8" returns "UTF-8"; any other first parameter gives "UTF-8".
        return if (StringHelper.contains(StringSplitter.trim(mts[0]).toString(), "charset", false)) {
            StringSplitter.trim(mts[1]).toString().toUpperCase()
        } else {
            "UTF-8"
        }

    }
}
