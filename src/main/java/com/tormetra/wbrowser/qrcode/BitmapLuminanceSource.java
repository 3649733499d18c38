/*
 * Converts an Android Bitmap into the one-byte-per-pixel luminance array that ZXing's
 * LuminanceSource exposes. The array is computed once in the constructor, and both whole-matrix
 * and single-row reads are served from it. The constructor recycles the bitmap, so callers cannot
 * draw or reuse it afterwards.
 */
package com.tormetra.wbrowser.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class BitmapLuminanceSource extends LuminanceSource {
    private final byte[] luminances;
    
    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int area = width * height;
        int[] pixels = new int[area];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        this.luminances = new byte[area];
        for (int row = 0; row < height; row++) {
            int offset = row * width;
            for (int col = 0; col < width; col++) {
                int pos = offset + col;
                int pixel = pixels[pos];
                int r = (pixel >> 16) & 255;
                int g = (pixel >> 8) & 255;
                int b = pixel & 255;
                // Grey pixels are copied as they are; others use (r + 2g + b) / 4, e.g. r=200,
                // g=100, b=0 gives 400 >> 2 = 100. Alpha is ignored.
                if (r == g && g == b) {
                    this.luminances[pos] = (byte) r;
                } else {
                    this.luminances[pos] = (byte) ((r + g + g + b) >> 2);
                }
            }
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    
    @Override
    public byte[] getMatrix() {
        return this.luminances;
    }
    
    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // A caller's buffer is reused when it is wide enough; e.g. with width 4, row 2 copies
        // bytes 8 to 11 of the matrix.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(this.luminances, y * width, row, 0, width);
        return row;
    }
}
