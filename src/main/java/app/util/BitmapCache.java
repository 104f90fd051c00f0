/*
 * Lazily decodes drawable resources into Bitmaps and keeps them in static fields shared across the
 * process, so repeated calls return the same object. Each getter decodes only when its slot is
 * null or its Bitmap has been recycled, which lets a caller recycle a Bitmap and receive a fresh
 * one on the next call. The scaled getters go through decodeSampledResource: it first reads only
 * the image bounds, then uses calculateInSampleSize to pick a power-of-two reduction, then decodes
 * for real. The indexed and map lookups decode at a fixed quarter size. None of the getters
 * synchronize.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cyredor.ghostsandspirits.R;

import java.util.HashMap;

public abstract class BitmapCache {

    /**
     * Holds the message last logged by getScaledPoligrafoBitmap; that method is the only place it
     * is set.
     */
    static String lastLogMessage;

    private static Bitmap magnetophoneBitmap;

    private static Bitmap magnetophoneBackgroundBitmap;

    private static Bitmap reelBitmap;

    private static Bitmap backgroundBitmap;

    private static Bitmap leftArrowBitmap;

    private static Bitmap rightArrowBitmap;

    private static Bitmap radarBitmap;

    private static Bitmap poligrafoBitmap;

    private static Bitmap needleBitmap;

    private static Bitmap lightOffBitmap;

    private static Bitmap lightOnBitmap;

    private static Bitmap paperBitmap;

    private static Bitmap overlayBitmap;

    private static Bitmap flickerBitmapFirst;

    private static Bitmap flickerBitmapSecond;

    /**
     * Three slots filled by getBitmapFromArray, one per index from 0 to 2.
     */
    private static Bitmap[] indexedBitmaps = new Bitmap[3];

    /** Bitmaps decoded by resource id. */
    private static HashMap cachedBitmaps = new HashMap();

    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first decode returns no pixels and only fills outWidth
        // and outHeight, which calculateInSampleSize then reads.
        options.inJustDecodeBounds = true;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset before the second decode, or that decode would also return no Bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Example: a 2000x1000 source with a 400x300 request gives halves of 1000x500. At size 1 both
     * halves exceed the request, so the size becomes 2; at 2 the height half is 250, which is not
     * above 300, so 2 is returned and the image decodes at 1000x500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // When the image already fits the request in both dimensions, it decodes at full size.
        if (height <= reqHeight && width <= reqWidth) {
            return 1;
        }
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        // Largest power of two that keeps both halves above the requested size
        while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
            // Doubling stops as soon as either half, divided by the current size, drops to or
            // below its request, so the result is always a power of two.
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap getNeedleBitmap(Context context) {
        if (needleBitmap == null || needleBitmap.isRecycled()) {
            needleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.poligrafo_aguja);
        }
        return needleBitmap;
    }

    public static Bitmap getBitmapFromArray(Context context, int index) {
        // Decodes only when the slot is empty or recycled; each index from 0 to 2 maps to its own
        // resource.
        if (index >= 0 && (indexedBitmaps[index] == null || indexedBitmaps[index].isRecycled())) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 shrinks each dimension to a quarter, so 800x600 becomes 200x150,
            // or a sixteenth of the pixels.
            options.inSampleSize = 4;
            if (index == 0) {
                indexedBitmaps[index] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fantasma_susto_0, options);
            } else if (index == 1) {
                indexedBitmaps[index] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fantasma_susto_1, options);
            } else if (index == 2) {
                indexedBitmaps[index] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fantasma_susto_2, options);
            }
        }
        return indexedBitmaps[index];
    }

    public static Bitmap getLeftArrowBitmap(Context context) {
        if (leftArrowBitmap == null || leftArrowBitmap.isRecycled()) {
            leftArrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.flecha_izquierda);
        }
        return leftArrowBitmap;
    }

    public static Bitmap getRightArrowBitmap(Context context) {
        if (rightArrowBitmap == null || rightArrowBitmap.isRecycled()) {
            rightArrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.flecha_derecha);
        }
        return rightArrowBitmap;
    }

    public static Bitmap getBitmapFromMap(Context context, int resId) {
        // The map is keyed by the boxed resource id. A missing key and a recycled Bitmap both
        // trigger a decode, which replaces any stale entry.
        if (cachedBitmaps.get(Integer.valueOf(resId)) == null || ((Bitmap) cachedBitmaps.get(Integer.valueOf(resId))).isRecycled()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            cachedBitmaps.put(Integer.valueOf(resId), BitmapFactory.decodeResource(context.getResources(), resId, options));
        }
        // Returns the entry just stored, which is null if BitmapFactory could not decode the
        // resource, so a later call will try again.
        return (Bitmap) cachedBitmaps.get(Integer.valueOf(resId));
    }

    public static Bitmap getScaledBackgroundBitmap(Context context, int reqWidth, int reqHeight) {
        // reqWidth and reqHeight shape only the decode that fills the slot; later calls return the
        // cached Bitmap whatever size they request.
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            backgroundBitmap = decodeSampledResource(context.getResources(), R.drawable.medidor_fondo, reqWidth, reqHeight);
        }
        return backgroundBitmap;
    }

    public static Bitmap getScaledOverlayBitmap(Context context, int reqWidth, int reqHeight) {
        if (overlayBitmap == null || overlayBitmap.isRecycled()) {
            overlayBitmap = decodeSampledResource(context.getResources(), R.drawable.camara_marco, reqWidth, reqHeight);
        }
        return overlayBitmap;
    }

    public static Bitmap getLightOffBitmap(Context context) {
        if (lightOffBitmap == null || lightOffBitmap.isRecycled()) {
            lightOffBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.luz_apagada);
        }
        return lightOffBitmap;
    }

    public static Bitmap getLightOnBitmap(Context context) {
        if (lightOnBitmap == null || lightOnBitmap.isRecycled()) {
            lightOnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.luz_encendida);
        }
        return lightOnBitmap;
    }

    public static Bitmap getScaledMagnetophoneBitmap(Context context, int reqWidth, int reqHeight) {
        if (magnetophoneBitmap == null || magnetophoneBitmap.isRecycled()) {
            magnetophoneBitmap = decodeSampledResource(context.getResources(), R.drawable.magnetofono_cuerpo, reqWidth, reqHeight);
        }
        return magnetophoneBitmap;
    }

    public static Bitmap getScaledRadarBitmap(Context context, int reqWidth, int reqHeight) {
        if (radarBitmap == null || radarBitmap.isRecycled()) {
            radarBitmap = decodeSampledResource(context.getResources(), R.drawable.radar_marco, reqWidth, reqHeight);
        }
        return radarBitmap;
    }

    public static Bitmap getScaledMagnetophoneBackgroundBitmap(Context context, int reqWidth, int reqHeight) {
        if (magnetophoneBackgroundBitmap == null || magnetophoneBackgroundBitmap.isRecycled()) {
            magnetophoneBackgroundBitmap = decodeSampledResource(context.getResources(), R.drawable.magnetofono_fondo, reqWidth, reqHeight);
        }
        return magnetophoneBackgroundBitmap;
    }

    public static Bitmap getFlickerBitmapFirst(Context context) {
        if (flickerBitmapFirst == null || flickerBitmapFirst.isRecycled()) {
            flickerBitmapFirst = BitmapFactory.decodeResource(context.getResources(), R.drawable.camara_destello_1);
        }
        return flickerBitmapFirst;
    }

    public static Bitmap getFlickerBitmapSecond(Context context) {
        if (flickerBitmapSecond == null || flickerBitmapSecond.isRecycled()) {
            flickerBitmapSecond = BitmapFactory.decodeResource(context.getResources(), R.drawable.camara_destello_2);
        }
        return flickerBitmapSecond;
    }

    public static Bitmap getPaperBitmap(Context context) {
        if (paperBitmap == null || paperBitmap.isRecycled()) {
            paperBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.poligrafo_papel);
        }
        return paperBitmap;
    }

    public static Bitmap getScaledPoligrafoBitmap(Context context, int reqWidth, int reqHeight) {
        if (poligrafoBitmap == null || poligrafoBitmap.isRecycled()) {
            poligrafoBitmap = decodeSampledResource(context.getResources(), R.drawable.poligrafo_fondo, reqWidth, reqHeight);
            // The message is recorded and logged only when a decode actually happens, not on
            // cached returns.
            lastLogMessage = "getBmPoligrafo-> reqWidth=" + reqWidth + ", reqHeight=" + reqHeight;
            Log.d("Graficos", lastLogMessage);
        }
        return poligrafoBitmap;
    }

    public static Bitmap getReelBitmap(Context context) {
        if (reelBitmap == null || reelBitmap.isRecycled()) {
            reelBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.magnetofono_rodillo);
        }
        return reelBitmap;
    }
}
