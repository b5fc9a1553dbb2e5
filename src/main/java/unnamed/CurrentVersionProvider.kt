package unnamed

object CurrentVersionProvider {

    @JvmStatic
    fun get(): Version {
        return DefaultVersionProvider.defaultVersion()
    }
}
