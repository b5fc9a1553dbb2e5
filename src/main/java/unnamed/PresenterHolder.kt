/*
 * Holds the latest presenter of each kind; every getter call builds a new one and overwrites the
 * stored field.
 */
package unnamed

class PresenterHolder {
    /**
     * Reading either field before its getter has run throws UninitializedPropertyAccessException.
     */
    lateinit var mviProfilePresenter: ProfilePresenter
    lateinit var mviContactHistoryPresenter: ContactHistoryPresenter

    fun getProfilePresenter(): ProfilePresenter {
        mviProfilePresenter = ProfilePresenter()
        return mviProfilePresenter
    }

    fun getContactHistoryPresenter(): ContactHistoryPresenter {
        mviContactHistoryPresenter = ContactHistoryPresenter()
        return mviContactHistoryPresenter
    }
}
