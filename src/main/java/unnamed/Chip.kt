package unnamed

import android.net.Uri

/**
 * A chip of a chips input: what it stands for (data, e.g. a SearchSelection), its label and a
 * second line of text (info). The avatar the chips library takes is not shown by this app's chips.
 */
open class Chip(val data: Any?, avatarUri: Uri?, val label: String?, val info: String?) {

    constructor(label: String?, info: String?) : this(null, null, label, info)

    /**
     * The label, which suggestion lists show and filter by.
     */
    override fun toString(): String = label ?: ""
}
