/*
 * Gives the microservice host from Constants as the base URL, through one lazily created shared
 * instance.
 */
package unnamed

class MicroserviceApi : ServiceProvider() {

    public override fun getBaseUrl(): String {
        return Constants.getMicroserviceHttpHost()
    }

    companion object {
        private val instanceHolder = lazy { MicroserviceApi() }

        @JvmStatic
        val instance: MicroserviceApi
            get() = instanceHolder.value
    }

}
