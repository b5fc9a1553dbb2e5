/*
 * The host activity implements this so that fragments can reach the shared core by casting the
 * activity.
 */
package com.veldetor.payboom;

import com.veldetor.payboom.core.PBCore;

public interface PayBoomInitializer {
    PBCore.CoreFactory getPbCore();
}
