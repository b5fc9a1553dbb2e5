/*
 * Opens the club web page through WebViewFragment. The address is built from the club URL pattern,
 * the current club token and the app package name.
 */
package com.lannedor.mbank.fragment

import android.os.Bundle
import android.view.View
import com.lannedor.mbank.R
import unnamed.ClubTokenManager

class ClubFragment : WebViewFragment() {

    /**
     * title and url are assigned before super.onViewCreated, so they are already set when
     * WebViewFragment.onViewCreated runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setResumeBlocked(true)
        title = getString(R.string.club)
        url = getString(R.string.club_url_pattern, ClubTokenManager.clubToken, context?.packageName)
        super.onViewCreated(view, savedInstanceState)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
