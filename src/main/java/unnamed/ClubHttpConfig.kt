/*
 * A lazily created singleton ApiClient3 subclass that points at the club server address.
 */
package unnamed

class ClubHttpConfig private constructor() : ApiClient3() {
    companion object {
        val instance: ClubHttpConfig by lazy { ClubHttpConfig() }
    }

    override fun getBaseUrl(): String {
        return ServerAddresses.getClubServerIp()
    }

}
