package com.lannedor.mbank.network.response

import unnamed.BaseResponse

/**
 * Answer to the key exchange; any body counts as success.
 */
class KeyExchangeResponse : BaseResponse()
