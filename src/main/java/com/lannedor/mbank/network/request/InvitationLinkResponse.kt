package com.lannedor.mbank.network.request

/**
 * Answer to the bank club invitation-link request; no field of it is read.
 */
class InvitationLinkResponse
