package unnamed

/**
 * Builds AbstractBase and adds no members.
 */
class DefaultAbstractBase: AbstractBase()
