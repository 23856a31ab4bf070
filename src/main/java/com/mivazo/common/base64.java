/*
 * Converts between Bitmaps and data-URI Base64 strings. bitmapToBase64 compresses to JPEG at
 * quality 100 and adds the header; base64ToBitmap strips that header and decodes the bytes.
 */
package com.mivazo.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class base64 {
	
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			// A null bitmap yields null.
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();

				// Base64.DEFAULT wraps long output with line breaks.
				result =  "data:image/png;base64,"  + Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static Bitmap base64ToBitmap(String base64Data){
		// base64Data must not be null. Input without the header is decoded as it is.
		base64Data = base64Data.replace("data:image/png;base64,", "");
		
		byte[] bytes = Base64.decode(base64Data,Base64.DEFAULT);
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(bytes,0,bytes.length);
	}

}
