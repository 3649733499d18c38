/*
 * Decodes a QR code from a bitmap with ZXing, passing a UTF-8 character set hint and binarizing
 * with HybridBinarizer. It returns null instead of throwing when no code is found or the code
 * fails its checksum or format checks. The input bitmap is recycled while the luminance source is
 * built.
 */
package com.tormetra.wbrowser.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

public class QrCodeDecoder {
    
    public static Result decode(Bitmap bitmap) {
        Result result = null;
        Hashtable hints = new Hashtable();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
        HybridBinarizer binarizer = new HybridBinarizer(source);
        BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
        com.google.zxing.qrcode.QRCodeReader qrCodeReader = new com.google.zxing.qrcode.QRCodeReader();
        try {
            try {
                result = qrCodeReader.decode(binaryBitmap, hints);
            } catch (ChecksumException e) {
                e.printStackTrace();
            } catch (FormatException e) {
                e.printStackTrace();
            }
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
}
