/*
 * Dialog that shows a title and a body in which web, ftp and file addresses become clickable
 * links. setTitleAndBody must be called before setData, since reading the unset lateinit fields
 * throws. registerWidgets must run before setData as well, because setData writes to the text
 * views.
 */
package unnamed

import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.lannedor.mbank.sina.R
import java.util.regex.Matcher
import java.util.regex.Pattern

class DetailDialog : BaseDialog {
    private lateinit var mBody: String
    private lateinit var mTitle: String
    private lateinit var titleTextView: TextView
    private lateinit var bodyTextView: TextView

    constructor(context: Context, themeResId: Int, cancelable: Boolean) : super(context, themeResId, cancelable) {}

    fun setTitleAndBody(title: String, body: String) {
        mTitle = title
        mBody = body
    }

    override fun setListeners() {}
    override fun registerWidgets() {
        titleTextView = findViewById<TextView>(R.id.detailDialog_titleTextView)!!
        bodyTextView = findViewById<TextView>(R.id.detailDialog_bodyTextView)!!
    }

    override fun setData() {
        titleTextView.text = mTitle
        bodyTextView.movementMethod = LinkMovementMethod.getInstance()
        var text = mBody
        val urlPattern = Pattern.compile(
            "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")
        val matcher = urlPattern.matcher(text)
        val linked = StringBuffer()
        while (matcher.find()) {
            val link: String = matcher.group()
            // quoteReplacement keeps any '$' or '\' inside a link from being read as group
            // references by appendReplacement.
            matcher.appendReplacement(linked, Matcher.quoteReplacement(String.format("<a href=\"%s\">%s</a>", link, link)))
        }
        matcher.appendTail(linked)
        text = linked.toString()
        // Newlines become <br/> after linking, because Html.fromHtml would otherwise collapse
        // them.
        text = StringHelper.replace(text, "\n", "<br/>", false)
        // LinkMovementMethod, set above, is what makes the generated anchors react to taps.
        bodyTextView.text = Html.fromHtml(text)
    }
}
