/*
 * Holds an optional argument Bundle and a destination number string.
 */
package unnamed

import android.os.Bundle

public class NavDestination(
    public val args: Bundle?,
    public val currentDestinationNumber: String
) {

}
