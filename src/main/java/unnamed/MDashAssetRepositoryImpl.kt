package unnamed

/**
 * Constructed, with nothing called on it, by AccountSynchronizer when a server deposit has no
 * local card; the callers show no member.
 */
class MDashAssetRepositoryImpl
