package unnamed

/**
 * A tag of a transaction, as a chip.
 */
class TagChip(label: String?, info: String?) : Chip(label, info)
