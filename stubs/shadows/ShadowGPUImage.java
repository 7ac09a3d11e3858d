/*
 * Stand-in for the device's GPU (tests only): Robolectric has no OpenGL, so this shadow of
 * GPUImage.getBitmapWithFilterApplied() applies the set GPUImageLookupFilter's lookup table on
 * the CPU. Register it with @Config(shadows = ShadowGPUImage.class).
 */
package shadows;

import android.graphics.Bitmap;
import android.graphics.Color;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    @RealObject
    private GPUImage realGPUImage;

    /**
     * The table is 8x8 tiles (64x64 each in a 512x512 table): a pixel's blue picks the tile, its
     * red and green the place in the tile.
     */
    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        Bitmap image = ReflectionHelpers.getField(realGPUImage, "mCurrentBitmap");
        // Any filter but GPUImageLookupFilter fails this cast.
        GPUImageLookupFilter filter = ReflectionHelpers.getField(realGPUImage, "mFilter");
        Bitmap table = filter.getBitmap();
        int tile = table.getWidth() / 8;
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Nearest tile only; the GPU shader blends two and applies intensity.
            int blue = Math.round(Color.blue(p) * 63 / 255f);
            int x = blue % 8 * tile + Math.round(Color.red(p) * (tile - 1) / 255f);
            int y = blue / 8 * tile + Math.round(Color.green(p) * (tile - 1) / 255f);
            pixels[i] = (table.getPixel(x, y) & 0xFFFFFF) | (p & 0xFF000000);
        }
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return result;
    }
}
