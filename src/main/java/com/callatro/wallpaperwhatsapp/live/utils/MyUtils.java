/*
 * Static bitmap and serialization helpers. Bitmaps are decoded from resources or files with
 * optional power-of-two subsampling, reduced to a power-of-two RGB_565 copy for face detection, or
 * stretched onto a new canvas. getFace chains loadBitmap565 and createScaledBitmap before running
 * FaceDetector. serialize and deserialize turn any Serializable into a Base64 string and back, and
 * they map null to an empty string and back to null.
 */
package com.callatro.wallpaperwhatsapp.live.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MyUtils {
	/**
	 * Stretches the source to exactly dstW by dstH with separate x and y factors, so aspect ratio
	 * is not kept; 200x100 into 64x64 uses sx 0.32 and sy 0.64. The source is left as is and a new
	 * bitmap is returned.
	 */
	public static Bitmap createScaledBitmap(Bitmap putBitmap, int dstW, int dstH, Config dstConfig) {
		Bitmap retImg;
		retImg = Bitmap.createBitmap(dstW, dstH, dstConfig);
		Canvas targetCanvas = new Canvas(retImg);
		Paint paint = new Paint();
		paint.setDither(true);
		Matrix matrix = new Matrix();

		float sx, sy;
		sx = (float) dstW / (float) putBitmap.getWidth();
		sy = (float) dstH / (float) putBitmap.getHeight();
		matrix.postScale(sx, sy);
		targetCanvas.drawBitmap(putBitmap, matrix, paint);

		return retImg;
	}

	/**
	 * With resize, a bounds-only decode reads the size first, then inSampleSize doubles until both
	 * sides are at most 2048; 5000x3000 goes to 2500x1500 and then 1250x750, giving inSampleSize
	 * 4. Without resize the image decodes at full size.
	 */
	public static Bitmap loadBitmap(Context ctx, int resourceId, boolean resize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inScaled = false;
		options.inPurgeable = true;
		options.inPreferredConfig = Config.ARGB_8888;

		if (resize) {
			// The bounds-only pass fills outWidth and outHeight without allocating pixels; the
			// flag has to be cleared again before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(ctx.getResources(), resourceId, options);

			int imgWidth = options.outWidth;
			int imgHeight = options.outHeight;

			while (imgWidth > 2048 || imgHeight > 2048) {
				options.inSampleSize *= 2;

				imgWidth /= 2;
				imgHeight /= 2;
			}

			options.inJustDecodeBounds = false;
		}

		return BitmapFactory.decodeResource(ctx.getResources(), resourceId, options);
	}

	/**
	 * Same two-pass sizing as the resource variant, reading from a file path instead.
	 */
	public static Bitmap loadBitmap(String photoPath, boolean resize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inScaled = false;
		options.inPurgeable = true;
		options.inPreferredConfig = Config.ARGB_8888;

		if (resize) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(photoPath, options);

			int imgWidth = options.outWidth;
			int imgHeight = options.outHeight;

			while (imgWidth > 2048 || imgHeight > 2048) {
				options.inSampleSize *= 2;

				imgWidth /= 2;
				imgHeight /= 2;
			}

			options.inJustDecodeBounds = false;
		}

		return BitmapFactory.decodeFile(photoPath, options);
	}

	/**
	 * Halves both sides until each is at most 1024, then snaps each side to the nearer
	 * neighbouring power of two, with ties rounding down. For 3000x2000 the sides halve to
	 * 750x500; 750 stays at 512 because it is 238 above it and 274 below 1024, while 500 goes up
	 * to 512, only 12 away.
	 */
	public static Bitmap loadBitmap565(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		while (width > 1024 || height > 1024) {
			width = width / 2;
			height = height / 2;
		}

		// Round each side to the nearest power of two
		int fitw = Integer.highestOneBit(width);
		int fith = Integer.highestOneBit(height);
		if (width - fitw > (fitw << 1) - width) {
			fitw = fitw << 1;
		}
		if (height - fith > (fith << 1) - height) {
			fith = fith << 1;
		}

		// RGB_565 is the pixel format that android.media.FaceDetector works on.
		return createScaledBitmap(bitmap, fitw, fith, Config.RGB_565);
	}

	/**
	 * Writes the first detected face's eye midpoint into face as fractions of width and height, so
	 * the point fits any size of the original image. If no face is found, face is left untouched.
	 * Only the reduced copy is recycled, never the caller's bitmap.
	 */
	public static void getFace(Bitmap bitmap, PointF face) {
		bitmap = loadBitmap565(bitmap);
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			// The detector is sized to the reduced copy and looks for at most one face.
			FaceDetector fd = new FaceDetector(width, height, 1);
			FaceDetector.Face[] faces = new FaceDetector.Face[1];

			if (fd.findFaces(bitmap, faces) > 0) {
				faces[0].getMidPoint(face);
				face.set(face.x / width, face.y / height);
			}

			bitmap.recycle();
		}
	}

	/**
	 * Java-serializes obj and Base64-encodes the bytes; null becomes an empty string. Any failure
	 * is rethrown as an IOException that keeps the cause.
	 */
	public static String serialize(Serializable obj) throws IOException {
		if (obj == null)
			return "";
		try {
			ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
			ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
			objStream.writeObject(obj);
			objStream.close();
			return new String(Base64.encode(serialObj.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			throw new IOException("Serialization error: " + e.getMessage(), e);
		}
	}

	/**
	 * Reverses serialize: null or empty input yields null, otherwise the string is Base64-decoded
	 * and passed to readObject, and the caller must cast the result. Errors, such as an unknown
	 * class, surface as IOException.
	 */
	public static Object deserialize(String str) throws IOException {
		if (str == null || str.length() == 0)
			return null;
		try {
			ByteArrayInputStream serialObj = new ByteArrayInputStream(Base64.decode(str.getBytes(), Base64.DEFAULT));
			ObjectInputStream objStream = new ObjectInputStream(serialObj);
			return objStream.readObject();
		} catch (Exception e) {
			throw new IOException("Deserialization error: " + e.getMessage(), e);
		}
	}
}
