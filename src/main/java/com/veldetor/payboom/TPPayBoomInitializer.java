/*
 * Implemented by a host activity so its fragments can reach the core by casting it.
 */
package com.veldetor.payboom;

import com.veldetor.payboom.core.TpCore;

public interface TPPayBoomInitializer {
    TpCore.CoreFactory getTpCore();
}
