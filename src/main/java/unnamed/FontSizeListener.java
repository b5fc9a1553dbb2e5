package unnamed;

import com.lannedor.mbank.enums.FontSize;

/**
 * Told by SettingManager.setFontSize when the user picks another font size.
 */
public interface FontSizeListener {
    void onFontSizeChanged(FontSize fontSize);
}
