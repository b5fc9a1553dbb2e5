package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.jraska.falcon.Falcon;
import com.lannedor.mbank.sina.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares the receipt as an image: a band of the screen, from startY and height high, written as a
 * PNG under Screenshots in the app's own cache and sent with ReceiptSharer.shareImage (set its
 * transaction first).
 */
public class ReceiptImageSharer {

    private static ReceiptImageSharer instance;
    private final Context context;

    public ReceiptImageSharer(Context context) {
        this.context = context;
    }

    public static ReceiptImageSharer getInstance(Context context) {
        if (instance == null)
            instance = new ReceiptImageSharer(context);
        return instance;
    }

    public void shareImage(Activity activity, int height, int startY) {
        Bitmap screen = Falcon.takeScreenshotBitmap(activity);
        Bitmap receipt = Bitmap.createBitmap(screen, 0, startY, screen.getWidth(), height);
        File dir = new File(context.getCacheDir(), "Screenshots");
        dir.mkdirs();
        // The name is fixed, so each share overwrites the previous image.
        File file = new File(dir, context.getString(R.string.transaction_receipt_screen_shot) + ".PNG");
        try (FileOutputStream out = new FileOutputStream(file)) {
            receipt.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ReceiptSharer.getInstance(context).shareImage(file);
    }
}
