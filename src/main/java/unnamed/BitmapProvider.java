package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannedor.mbank.MBankApplication;

import java.util.HashMap;

/**
 * Bitmaps of the app's drawable resources, decoded once for each resource and shared by all owners
 * (views' unique ids).
 */
public class BitmapProvider {

    private static BitmapProvider instance;

    private final HashMap<String, Bitmap> bitmaps = new HashMap<>();

    public static BitmapProvider getInstance() {
        if (instance == null)
            instance = new BitmapProvider();
        return instance;
    }

    public Bitmap getBitmap(int ownerId, int resId) {
        String key = String.valueOf(resId);
        if (!bitmaps.containsKey(key))
            bitmaps.put(key, BitmapFactory.decodeResource(MBankApplication.appContext.getResources(), resId));
        return bitmaps.get(key);
    }
}
