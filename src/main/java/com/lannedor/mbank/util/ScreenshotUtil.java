/*
 * Builds a shareable receipt image and passes it on to be shared. It captures the activity's
 * window, keeps a horizontal band of it, and appends a centred caption naming the default bank
 * beneath that band. It writes the result as a PNG under external storage and hands the file to
 * ShareUtil's chooser. textAsBitmap renders the caption, and takeScreenshot composes, saves and
 * shares the image.
 */
package com.lannedor.mbank.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.common.BankInfoManager;
import com.lannedor.mbank.enums.FontType;
import com.jraska.falcon.Falcon;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotUtil {

    private static ScreenshotUtil instance;
    private final Context context;

    public ScreenshotUtil(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one shared instance; the context from the first call is kept and the argument
     * of every later call is ignored.
     */
    public static ScreenshotUtil getInstance(Context context) {
        if (instance == null)
            instance = new ScreenshotUtil(context);
        return instance;
    }

    /**
     * Sizes the bitmap to the text exactly: height is baseline plus descent, width is the measured
     * advance, each rounded by adding 0.5 before truncating. With ascent -30, descent 8 and width
     * 200.6, the bitmap is 201 by 38 and the text's baseline sits at y 30.
     */
    private static Bitmap textAsBitmap(String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(MBankApplication.getTypeFace(FontType.NORMAL));
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    public void takeScreenshot(Activity activity, int heightTotal, int startY) {
        String overlayText = context.getResources().getString(R.string.share_receipt_text) + " " + BankInfoManager.getInstance().getBankPersianNameById(BankInfoManager.DEFAULT_BANK_ID);
        Bitmap overlayBitmap = textAsBitmap(overlayText, 36, context.getResources().getColor(R.color.colorPrimary));

        Bitmap bitmap = Falcon.takeScreenshotBitmap(activity);
        Canvas can = new Canvas(bitmap);
        int width = can.getWidth();
        // Keeps rows startY through startY+heightTotal at full width; Bitmap.createBitmap throws
        // IllegalArgumentException if that band runs past the bottom of the screenshot.
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, startY, width, heightTotal);
        // Stretches the caption to two thirds of the screen width and twice its rendered height,
        // unfiltered; on a 1080-wide screen it becomes 720 wide, so posX is 540 - 360 = 180.
        overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, width * 2 / 3, overlayBitmap.getHeight() * 2, false);

        Canvas overCanvas = new Canvas(overlayBitmap);

        Canvas canvas = new Canvas(croppedBitmap);
        int posX = canvas.getWidth() / 2 - overCanvas.getWidth() / 2;

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // The output is the band's height plus the caption's height, filled white first so the
        // margins beside the caption are not transparent.
        Bitmap result = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight() + overCanvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas res = new Canvas(result);
        res.drawColor(Color.WHITE);
        res.drawBitmap(croppedBitmap, 0, 0, paint);
        res.drawBitmap(overlayBitmap, posX, canvas.getHeight(), paint);

        String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots";
        File dir = new File(mPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name comes from a fixed string resource, so each capture overwrites the
        // previous one.
        File f = new File(mPath, context.getString(R.string.transaction_receipt_screen_shot)+ ".PNG");
        try {
            FileOutputStream fOut = new FileOutputStream(f);
            result.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            // A failed write is only printed; the share below still runs with the same file path.
            e.printStackTrace();
        }

        ShareUtil.getInstance(context).customChooserForRecipeShare(f);
    }
}
