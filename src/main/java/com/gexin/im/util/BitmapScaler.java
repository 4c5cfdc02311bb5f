/*
 * Scales a bitmap so it covers a target width and height without distortion, then cuts the centred
 * target-sized area out of it. scaleBitmap passes flags 0, and scaleBitmapToFit adds the scale-up
 * flag and supplies a Matrix. cropBitmap then picks the final ratio, builds the resized bitmap,
 * crops it and recycles whichever intermediates the flags allow.
 */
package com.gexin.im.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public class BitmapScaler {

    /**
     * Makes a bitmap fit the specified width and height, within reason. The resulting
     * bitmap might be shifted or bigger/smaller than the desired size. No distortions
     * will happen (stretched images), only simple scaling and cropping.
     *
     * @return the scaled and cropped bitmap, or null if source is null
     */
    public static Bitmap scaleBitmap(final Bitmap source, final int width, final int height) {
        return scaleBitmapToFit(source, width, height, 0);
    }

    private static Bitmap scaleBitmapToFit(final Bitmap source, final int width,
                                               final int height, final int flags) {

        if (source == null) {
            return null;
        }

        // This ratio only prepares the Matrix. cropBitmap computes its own ratio and, when it
        // rescales, overwrites the matrix's scale with it.
        final float resizeRatio =  source.getWidth() < source.getHeight() ? (float) width / (float) source.getWidth()
                        : (float) height / (float) source.getHeight();

        final Matrix resizeMatrix = new Matrix();
        resizeMatrix.setScale(resizeRatio, resizeRatio);

        // Bit 1 is added here, so scaling up is allowed. Because scaleBitmap passes 0, bit 2 stays
        // clear and the caller's source is not recycled.
        return cropBitmap(resizeMatrix, source, width, height, flags | 1);
    }

	/*
	 * 按需缩放 source，然后裁出中间 width x height 的部分返回。
	 * 
	 * resizeMatrix 缩放图像矩阵
	 * source 原始图像
	 * width
	 * height
	 * flags 参数：1 允许放大小于目标尺寸的图像，
	 * 		  2 会回收原始图像
	 */
    private static Bitmap cropBitmap(final Matrix resizeMatrix, final Bitmap source,
                                     final int width, final int height, final int flags) {
    	final boolean scaleUp = (flags & 1) != 0;
    	final boolean recycleSource = (flags & 2) != 0;

        /*
         * 检查它是否需要裁剪
         */
        final int xOffset = source.getWidth() - width;
        final int yOffset = source.getHeight() - height;
        if (!scaleUp && (xOffset < 0 || yOffset < 0)) {
            /*
             * 图片比目标区域小且不允许放大，
             * 把它居中画到Canvas上。
             */
            final Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(cropped);

            final int left = Math.max(0, xOffset / 2);
            final int top = Math.max(0, yOffset / 2);
            final int right = left + Math.min(width, source.getWidth());
            final int bottom = top + Math.min(height, source.getHeight());

            final Rect fromRect = new Rect(left, top, right, bottom);
            final int drawLeft = (width - fromRect.width()) / 2;
            final int drawTop = (height - fromRect.height()) / 2;
            final Rect toRect = new Rect(drawLeft, drawTop, width - drawLeft, height - drawTop);

            c.drawBitmap(source, fromRect, toRect, null);
            if (recycleSource) source.recycle();
            return cropped;
        }

        final float sourceRatio = (float) source.getWidth() / (float) source.getHeight();
        final float desiredRatio = (float) width / (float) height;

        Matrix matrix;
        // Scale by the dimension that leaves the other one at least as large as the target. For
        // example, a 1000x500 source into 200x200 has ratio 2 > 1, so the scale is 200/500 = 0.4,
        // giving 400x200.
        if (sourceRatio > desiredRatio) {
            matrix = null;
            final float resizeRatio = (float) height / (float) source.getHeight();
            // Ratios from 0.9 to 1.0 skip rescaling. The source is then at most about 11% larger
            // than the target in that dimension and is only cropped.
            if (resizeRatio < 0.9f || resizeRatio > 1.0f) {
                resizeMatrix.setScale(resizeRatio, resizeRatio);
                matrix = resizeMatrix;
            }
        } else {
            matrix = null;
            final float resizeRatio = (float) width / (float) source.getWidth();
            if (resizeRatio < 0.9f || resizeRatio > 1.0f) {
                resizeMatrix.setScale(resizeRatio, resizeRatio);
                matrix = resizeMatrix;
            }
        }

        Bitmap resized;
        if (matrix != null) {
            resized = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source
                    .getHeight(), matrix, true);
        } else {
            resized = source;
        }
        // The source is recycled only when bit 2 asks for it and a separate resized copy exists;
        // otherwise it is still needed for the crop.
        if (recycleSource && resized != source) {
            source.recycle();
        }

        // Half the excess on each axis centres the crop. In the 400x200 example x is 200, so the
        // crop starts at (100, 0).
        final int x = Math.max(0, resized.getWidth() - width);
        final int y = Math.max(0, resized.getHeight() - height);
        final Bitmap cropped = Bitmap.createBitmap(resized, x / 2, y / 2, width, height);

        // createBitmap can hand back its input when the whole bitmap is requested. So resized is
        // recycled only if it differs from cropped and is either an intermediate copy or a source
        // the flags allow recycling.
        if (cropped != resized && (recycleSource || resized != source)) {
            resized.recycle();
        }

        return cropped;
    }
}
