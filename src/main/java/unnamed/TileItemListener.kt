package unnamed

/** The tile item under the name that a long-clicked action tile is handed as. */
typealias TileItemListener = TileItem
