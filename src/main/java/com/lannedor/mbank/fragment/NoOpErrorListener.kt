/*
 * Error listener whose onError discards every message without any action.
 */
package com.lannedor.mbank.fragment

import unnamed.RequestHandler

internal object NoOpErrorListener : RequestHandler.ErrorListener {
    override fun onError(errorMessage: String?) {
        //ignored
    }
}
