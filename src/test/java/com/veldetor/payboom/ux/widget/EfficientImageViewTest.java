package com.veldetor.payboom.ux.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image view that shows each drawable at its next layout. */
@RunWith(RobolectricTestRunner.class)
public class EfficientImageViewTest {

    @Test
    public void aNullDrawableClearsTheImage() {
        EfficientImageView view = new EfficientImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new ColorDrawable(Color.RED));
        layout(view);
        view.setImageDrawable(null);
        layout(view);
        assertNull(view.getDrawable());
    }

    @Test
    public void showsTheImageThatItsLayoutGives() {
        EfficientImageView view = new EfficientImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@android:drawable/ic_delete").build());
        layout(view);
        assertNotNull(view.getDrawable());
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 40);
    }
}
