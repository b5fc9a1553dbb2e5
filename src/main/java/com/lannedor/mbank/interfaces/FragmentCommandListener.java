package com.lannedor.mbank.interfaces;

import android.os.Bundle;

/**
 * Opens a screen by its fragment id.
 */
public interface FragmentCommandListener {
    void openFragment(int fragmentId);

    void openFragment(int fragmentId, Bundle bundle);
}
