package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cyredor.ghostsandspirits.R;

import java.util.HashMap;

/**
 * Static per-resource bitmap cache. Each getter decodes on first use, and decodes again once the
 * held bitmap has been recycled.
 */
public abstract class BitmapCache {

    static String lastLogMessage;

    private static Bitmap bitmap2131099878;

    private static Bitmap bitmap2131099879;

    private static Bitmap bitmap2131099875;

    private static Bitmap bitmap2131099834;

    private static Bitmap bitmap2131099738;

    private static Bitmap bitmap2131099739;

    private static Bitmap bitmap2131099835;

    private static Bitmap poligrafoBitmap;

    private static Bitmap bitmap2131099737;

    private static Bitmap bitmap2131099827;

    private static Bitmap bitmap2131099828;

    private static Bitmap bitmap2131099861;

    private static Bitmap bitmap2131099789;

    private static Bitmap bitmap2131099843;

    private static Bitmap bitmap2131099844;

    private static Bitmap[] indexedBitmaps = new Bitmap[3];

    /** Bitmaps decoded by resource id. */
    private static HashMap cachedBitmaps = new HashMap();

    /**
     * This is a two-pass decode. The first pass only fills outWidth and outHeight; the second
     * decodes pixels at the computed sample size.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Without this reset, the second decode would also return dimensions only.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Example: a 2000x1000 image with a 300x300 request has halves 1000x500. 1000 and 500 both
     * exceed 300, so the size becomes 2; then 250 is not above 300, so 2 is returned and the
     * decode is 1000x500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within both bounds is decoded at full size.
        if (height <= reqHeight && width <= reqWidth) {
            return 1;
        }
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        // Largest power of two that keeps both halves above the requested size
        while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap getNeedleBitmap(Context context) {
        // A failed decode leaves null, so the next call tries again.
        if (bitmap2131099737 == null || bitmap2131099737.isRecycled()) {
            bitmap2131099737 = BitmapFactory.decodeResource(context.getResources(), R.drawable.poligrafo_aguja);
        }
        return bitmap2131099737;
    }

    public static Bitmap getBitmapFromArray(Context context, int index) {
        // Indices 0, 1 and 2 each map to one resource. A sample size of 4 divides each side by 4,
        // about 1/16 of the pixels.
        if (index >= 0 && (indexedBitmaps[index] == null || indexedBitmaps[index].isRecycled())) {
            BitmapFactory.Options options = new BitmapFactory.Options();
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
        if (bitmap2131099738 == null || bitmap2131099738.isRecycled()) {
            bitmap2131099738 = BitmapFactory.decodeResource(context.getResources(), R.drawable.flecha_izquierda);
        }
        return bitmap2131099738;
    }

    public static Bitmap getRightArrowBitmap(Context context) {
        if (bitmap2131099739 == null || bitmap2131099739.isRecycled()) {
            bitmap2131099739 = BitmapFactory.decodeResource(context.getResources(), R.drawable.flecha_derecha);
        }
        return bitmap2131099739;
    }

    public static Bitmap getBitmapFromMap(Context context, int resId) {
        // Entries are keyed by the boxed resource id. Every entry is decoded at one quarter of
        // each side, whatever the caller needs.
        if (cachedBitmaps.get(Integer.valueOf(resId)) == null || ((Bitmap) cachedBitmaps.get(Integer.valueOf(resId))).isRecycled()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            cachedBitmaps.put(Integer.valueOf(resId), BitmapFactory.decodeResource(context.getResources(), resId, options));
        }
        return (Bitmap) cachedBitmaps.get(Integer.valueOf(resId));
    }

    /**
     * reqWidth and reqHeight only matter on the first decode or after a recycle. Later calls
     * return the cached bitmap whatever size they ask for.
     */
    public static Bitmap getScaledBackgroundBitmap(Context context, int reqWidth, int reqHeight) {
        if (bitmap2131099834 == null || bitmap2131099834.isRecycled()) {
            bitmap2131099834 = decodeSampledResource(context.getResources(), R.drawable.medidor_fondo, reqWidth, reqHeight);
        }
        return bitmap2131099834;
    }

    public static Bitmap getScaledOverlayBitmap(Context context, int reqWidth, int reqHeight) {
        if (bitmap2131099789 == null || bitmap2131099789.isRecycled()) {
            bitmap2131099789 = decodeSampledResource(context.getResources(), R.drawable.camara_marco, reqWidth, reqHeight);
        }
        return bitmap2131099789;
    }

    public static Bitmap getLightOffBitmap(Context context) {
        if (bitmap2131099827 == null || bitmap2131099827.isRecycled()) {
            bitmap2131099827 = BitmapFactory.decodeResource(context.getResources(), R.drawable.luz_apagada);
        }
        return bitmap2131099827;
    }

    public static Bitmap getLightOnBitmap(Context context) {
        if (bitmap2131099828 == null || bitmap2131099828.isRecycled()) {
            bitmap2131099828 = BitmapFactory.decodeResource(context.getResources(), R.drawable.luz_encendida);
        }
        return bitmap2131099828;
    }

    public static Bitmap getScaledBitmapB(Context context, int reqWidth, int reqHeight) {
        if (bitmap2131099878 == null || bitmap2131099878.isRecycled()) {
            bitmap2131099878 = decodeSampledResource(context.getResources(), R.drawable.magnetofono_cuerpo, reqWidth, reqHeight);
        }
        return bitmap2131099878;
    }

    public static Bitmap getScaledRadarBitmap(Context context, int reqWidth, int reqHeight) {
        if (bitmap2131099835 == null || bitmap2131099835.isRecycled()) {
            bitmap2131099835 = decodeSampledResource(context.getResources(), R.drawable.radar_marco, reqWidth, reqHeight);
        }
        return bitmap2131099835;
    }

    public static Bitmap getScaledBitmapC(Context context, int reqWidth, int reqHeight) {
        if (bitmap2131099879 == null || bitmap2131099879.isRecycled()) {
            bitmap2131099879 = decodeSampledResource(context.getResources(), R.drawable.magnetofono_fondo, reqWidth, reqHeight);
        }
        return bitmap2131099879;
    }

    public static Bitmap getFlickerBitmapFirst(Context context) {
        if (bitmap2131099843 == null || bitmap2131099843.isRecycled()) {
            bitmap2131099843 = BitmapFactory.decodeResource(context.getResources(), R.drawable.camara_destello_1);
        }
        return bitmap2131099843;
    }

    public static Bitmap getFlickerBitmapSecond(Context context) {
        if (bitmap2131099844 == null || bitmap2131099844.isRecycled()) {
            bitmap2131099844 = BitmapFactory.decodeResource(context.getResources(), R.drawable.camara_destello_2);
        }
        return bitmap2131099844;
    }

    public static Bitmap getPaperBitmap(Context context) {
        if (bitmap2131099861 == null || bitmap2131099861.isRecycled()) {
            bitmap2131099861 = BitmapFactory.decodeResource(context.getResources(), R.drawable.poligrafo_papel);
        }
        return bitmap2131099861;
    }

    public static Bitmap getScaledPoligrafoBitmap(Context context, int reqWidth, int reqHeight) {
        if (poligrafoBitmap == null || poligrafoBitmap.isRecycled()) {
            poligrafoBitmap = decodeSampledResource(context.getResources(), R.drawable.poligrafo_fondo, reqWidth, reqHeight);
            // Recorded and logged only when a decode actually happens.
            lastLogMessage = "getBmPoligrafo-> reqWidth=" + reqWidth + ", reqHeight=" + reqHeight;
            Log.d("Graficos", lastLogMessage);
        }
        return poligrafoBitmap;
    }

    public static Bitmap getBitmapD(Context context) {
        if (bitmap2131099875 == null || bitmap2131099875.isRecycled()) {
            bitmap2131099875 = BitmapFactory.decodeResource(context.getResources(), R.drawable.magnetofono_rodillo);
        }
        return bitmap2131099875;
    }
}
