package unnamed

/**
 * A transaction category of the transaction server: its image id (a name under the server's image
 * path, may be null) and its title. Kept in PreferenceStore as JSON.
 */
data class Category(
    val imageId: String?,
    val title: String?
)
