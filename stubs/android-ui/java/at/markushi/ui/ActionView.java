/*
 * Stand-in for ActionView of markushi's android-ui (at.markushi.ui; not served by Maven Central),
 * written from this project's calls: LActionBar only constructs it and sets its layout and
 * padding, which View gives.
 */
package at.markushi.ui;

import android.content.Context;
import android.view.View;

public class ActionView extends View {

    public ActionView(Context context) {
        super(context);
    }
}
