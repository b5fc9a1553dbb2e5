package unnamed;

/**
 * The resources of the com.lannedor.ui views under the names that they read them by.
 */
public class AppResources {

    /**
     * The MyControl attributes (res/values/attrs.xml).
     */
    public static class Styleable {
        public static final int[] MyControl = R.styleable.MyControl;
        public static final int MyControl_fontname = R.styleable.MyControl_fontname;
        public static final int MyControl_variableTextSize = R.styleable.MyControl_variableTextSize;
        public static final int MyControl_leftToRight = R.styleable.MyControl_leftToRight;
        public static final int MyControl_sTextViewGravity = R.styleable.MyControl_sTextViewGravity;
        public static final int MyControl_f_font = R.styleable.MyControl_f_font;
        public static final int MyControl_textSize = R.styleable.MyControl_textSize;
        public static final int MyControl_lineSpacing = R.styleable.MyControl_lineSpacing;
        public static final int MyControl_paraSpacing = R.styleable.MyControl_paraSpacing;
        public static final int MyControl_firstLineIndent = R.styleable.MyControl_firstLineIndent;
        public static final int MyControl_align = R.styleable.MyControl_align;
        public static final int MyControl_wrapHeight = R.styleable.MyControl_wrapHeight;
        public static final int MyControl_extraHeight = R.styleable.MyControl_extraHeight;
        public static final int MyControl_scrollable = R.styleable.MyControl_scrollable;
    }
}
