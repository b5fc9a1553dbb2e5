package unnamed

/**
 * Builds AbstractBase with a null constructor argument and adds no members.
 */
class DefaultAbstractBase: AbstractBase(null)
