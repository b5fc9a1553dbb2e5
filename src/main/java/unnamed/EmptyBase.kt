package unnamed

// Empty base class.
open class EmptyBase
