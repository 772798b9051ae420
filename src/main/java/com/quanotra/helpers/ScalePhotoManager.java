/*
 * Decodes a drawable resource scaled to fit a target width. readPhoto calls
 * decodeSampledBitmapFromRes, which reads the image bounds, picks a power-of-two subsample through
 * calculateInSampleSize and isPowerOfTwo, and then decodes. readPhoto then sorts the result into a
 * case and scales it by the factor that calculateFactor returns.
 */
package com.quanotra.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

public class ScalePhotoManager {

	public ScalePhotoManager() {
	}

	public static Bitmap readPhoto(Context context, int resId, int width,
			int height) {
			// readPhoto always passes 0, so the rotated branch of calculateInSampleSize is never
			// taken from here.
			float angle = 0;
			Bitmap imagebitmap = decodeSampledBitmapFromRes(context, resId, width, height, angle);
			float newScalePhotoSide = 0;
			int caseStep = -1;
			Matrix mat = new Matrix();
			mat.set(new Matrix());

            imagebitmap = Bitmap.createBitmap(imagebitmap, 0, 0, imagebitmap.getWidth(), imagebitmap.getHeight(), mat, true);

			// Later checks override earlier ones: a 500x500 bitmap with width and height 500
			// becomes 1, then 3, then 5, which gives a factor of 1.
			if (imagebitmap.getWidth() == imagebitmap.getHeight()) {
				caseStep = 1;
			}

			if (imagebitmap.getWidth() > width && imagebitmap.getHeight() == height) {
				caseStep = 2;
			}
			if (imagebitmap.getWidth() <= width && imagebitmap.getHeight() == height) {
				caseStep = 3;
			}
			if (imagebitmap.getWidth() == width && imagebitmap.getHeight() > height) {
				caseStep = 4;
			}
			if (imagebitmap.getWidth() == width && imagebitmap.getHeight() <= height) {
				caseStep = 5;
			}

			// Only width is passed, so both sides are fitted against width alone. Example:
			// 3000x2000 at 1080x1920 decodes to 750x500, matches no case, and gets min(1080/750,
			// 1080/500) = 1.44, giving 1080x720.
			newScalePhotoSide = calculateFactor(caseStep, imagebitmap, width);

            mat.reset();
            mat.postScale(newScalePhotoSide, newScalePhotoSide);
            imagebitmap = Bitmap.createBitmap(imagebitmap, 0, 0, imagebitmap.getWidth(), imagebitmap.getHeight(), mat, true);
            mat.reset();

		return imagebitmap;
	}

	public static Bitmap decodeSampledBitmapFromRes(Context mContext, int resId,
			int reqWidth, int reqHeight, float angle) {
		Bitmap bitmap = null;
		
		Log.v("RES to decode", String.valueOf(resId));

		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds, only outWidth and outHeight are filled in and no pixels are
		// allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mContext.getResources(), resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight, angle);
		
		final int sampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight, angle);
			// Round the sample size up to the next power of two
			if ((options.outHeight > reqHeight || options.outWidth > reqWidth)
					&& !isPowerOfTwo(sampleSize)) {
				// For 3000x2000 at 1080x1920 the ratios are ceil(2000/1920)=2 and
				// ceil(3000/1080)=3; 3 is not a power of two, so 2^ceil(log2 3)=4 is used.
				options.inSampleSize = (int) Math.pow(2d,
						Math.ceil(Math.log(sampleSize) / Math.log(2)));

			}

		options.inJustDecodeBounds = false;
		options.inDither = true;
		options.inPurgeable = true;
		options.inInputShareable = true;
		bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId,
				options);
		return bitmap;

	}
	
	public static boolean isPowerOfTwo (int num) {
	   // 0 and negative numbers skip the loop and return false; 12 halves to 6, then 3, and
	   // returns false.
	   while (((num % 2) == 0) && num > 1)/* While num is even and > 1 */
	     num /= 2;
	   return (num == 1);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int maxUtilityWidth, int maxUtilityHeight, float angle) {
		int inSampleSize = 1;
		final int imageHeight = options.outHeight;
		final int imageWidth = options.outWidth;

		// An image that already fits both limits is decoded at full size.
		if (imageHeight <= maxUtilityHeight && imageWidth <= maxUtilityWidth) {
			inSampleSize = 1;
		} 
		else {
			if (imageHeight < imageWidth
					&& (angle == 90.0f || angle == 270.0f)) {
				final int wHeight = (int) Math.ceil((float) imageWidth
						/ (float) maxUtilityHeight);
				final int hWidth = (int) Math.ceil((float) imageHeight
						/ (float) maxUtilityWidth);
				inSampleSize = Math.max(wHeight, hWidth);
			} else if (imageHeight > imageWidth) {
				final int heightRatio = (int) Math.ceil((float) imageHeight
						/ (float) maxUtilityHeight);
				final int widthRatio = (int) Math.ceil((float) imageWidth
						/ (float) maxUtilityWidth);
				inSampleSize = Math.max(heightRatio, widthRatio);
			} else {

				final int heightRatio = (int) Math.ceil((float) imageHeight
						/ (float) maxUtilityHeight);
				final int widthRatio = (int) Math.ceil((float) imageWidth
						/ (float) maxUtilityWidth);
				inSampleSize = Math.max(heightRatio, widthRatio);
			}
		}

		return inSampleSize;
	}

	private static float calculateFactor(int caseStep, Bitmap initialPhoto, int width)
	{
		float calculatedFactor = 0;
		
		switch (caseStep) 
		{
		case 1:
		{
			calculatedFactor = (float)width/(float)initialPhoto.getHeight();
			break;
		}
		case 2:
		{
			calculatedFactor = (float)width/(float)initialPhoto.getWidth();
			break;
		}
		case 3:
		{
			calculatedFactor = 1;
			break;
		}
		case 4:
		{
			calculatedFactor = (float)width/(float)initialPhoto.getHeight();
			break;
		}
		case 5:
		{
			calculatedFactor = 1;
			break;
		}
		default:
		{
			// No case matched: a width over the target is fitted first, then a height over it;
			// when both sides fit, the smaller factor enlarges the image until one side reaches
			// width.
			if (initialPhoto.getWidth() > width)
			{
				calculatedFactor = (float)width/(float)initialPhoto.getWidth();
			}
			else
			{
				if (initialPhoto.getHeight() > width)
				{
					calculatedFactor = (float)width/(float)initialPhoto.getHeight();
				}
				else 
				{
					float factor1 = (float)width/(float)initialPhoto.getWidth();
					float factor2 = (float)width/(float)initialPhoto.getHeight();
					calculatedFactor = Math.min(factor1, factor2);
				}
			}
		}
		}
		
		return calculatedFactor;
	}
}
