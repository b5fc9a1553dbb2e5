/*
 * Web view screen with a toolbar and a club title that loads the club_url template filled with the
 * club token and package name, all set before super.onViewCreated runs.
 */
package unnamed

import android.os.Bundle
import android.view.View
import com.lannedor.mbank.sina.R

class ClubFragment : WebViewFragment2() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setShowToolbar(true)
        setTitle(getString(R.string.club))
        val url = getString(R.string.club_url,ClubTokenManager.clubToken,context?.packageName)
        setUrl(url)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
