package unnamed

/** The tile item under the name that the card actions use. */
typealias TileItem2 = TileItem
