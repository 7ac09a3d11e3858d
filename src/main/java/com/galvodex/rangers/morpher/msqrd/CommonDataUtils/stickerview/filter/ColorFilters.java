package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.filter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/** Colour adjustments as ColorMatrix filters; 0 (or white for adjustColor) leaves the image unchanged. */
public class ColorFilters {

    /** value -100..100 is added to R, G and B (0..255 scale). */
    public static ColorFilter adjustBrightness(int value) {
        // The fifth column is an offset on the 0..255 scale. Example: value 50 adds 50 to R, G and
        // B; alpha is untouched.
        return new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
    }

    /** value -100..100 scales R, G and B by (value + 100) / 100 around mid-grey 128. */
    public static ColorFilter adjustContrast(int value) {
        float scale = (value + 100) / 100f;
        // The translate keeps 128 fixed: 128 × scale + 128 × (1 − scale) = 128. Example: value 100
        // gives scale 2 and translate −128.
        float translate = 128 * (1 - scale);
        return new ColorMatrixColorFilter(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
    }

    /** value -100..100: -100 is grey, 100 doubles the saturation. */
    public static ColorFilter adjustSaturation(int value) {
        ColorMatrix matrix = new ColorMatrix();
        // Value 0 gives 1 (unchanged), −100 gives 0 (grey) and 100 gives 2.
        matrix.setSaturation((value + 100) / 100f);
        return new ColorMatrixColorFilter(matrix);
    }

    /** value -100..100 multiplies R, G and B by 2^(value / 100). */
    public static ColorFilter adjustExposure(float value) {
        // Value 100 doubles each channel, −100 halves it, and 0 gives scale 1.
        float scale = (float) Math.pow(2, value / 100f);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1);
        return new ColorMatrixColorFilter(matrix);
    }

    /** Rotates the hue by value degrees, keeping luminance (the W3C hue-rotate matrix). */
    public static ColorFilter adjustHue(float value) {
        double angle = Math.toRadians(value);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // At angle 0, cos is 1 and sin is 0, so the diagonal is 0.213 + 0.787 = 1 and the
        // off-diagonal terms cancel, giving the identity.
        return new ColorMatrixColorFilter(new float[]{
                0.213f + cos * 0.787f - sin * 0.213f, 0.715f - cos * 0.715f - sin * 0.715f, 0.072f - cos * 0.072f + sin * 0.928f, 0, 0,
                0.213f - cos * 0.213f + sin * 0.143f, 0.715f + cos * 0.285f + sin * 0.140f, 0.072f - cos * 0.072f - sin * 0.283f, 0, 0,
                0.213f - cos * 0.213f - sin * 0.787f, 0.715f - cos * 0.715f + sin * 0.715f, 0.072f + cos * 0.928f + sin * 0.072f, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Tints by scaling each channel by the colour's part: r / 255, g / 255, b / 255. */
    public static ColorFilter adjustColor(int r, int g, int b) {
        ColorMatrix matrix = new ColorMatrix();
        // White (255, 255, 255) gives scale 1. Example: (255, 128, 0) keeps red, roughly halves
        // green and removes blue.
        matrix.setScale(r / 255f, g / 255f, b / 255f, 1);
        return new ColorMatrixColorFilter(matrix);
    }
}
