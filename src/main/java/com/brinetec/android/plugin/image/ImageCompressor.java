/*
 * Shrinks image files by reading each file's pixel bounds and EXIF rotation, choosing target
 * dimensions and a ceiling in KB, decoding a subsampled bitmap, rotating it upright, and
 * re-encoding it as JPEG at falling quality until it fits, then writing it to a new path.
 * compressFile and scaleFile differ only in how they pick the dimensions and the ceiling. Both end
 * in processAndSave, which chains decodeSampledBitmap, rotateBitmap and saveBitmapToFile in that
 * order. encodeBitmapToBase64 stands apart and turns a bitmap into Base64 JPEG text. Every method
 * is static and no state is shared between calls.
 */
package com.brinetec.android.plugin.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    /**
     * Returns null when bitmap is null or an IOException is raised; otherwise the text is the JPEG
     * at quality 100, encoded with Base64.DEFAULT, which wraps the output across lines.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap){
        String res = null;
        ByteArrayOutputStream baos = null;
        try {
            if(bitmap!=null){
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
                baos.flush();
                baos.close();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // full JPEG after the close above, and the second close in finally does no harm.
                byte[] bitmapBytes = baos.toByteArray();
                res = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            try {
                if(baos!=null){
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Picks a target size and KB limit from the short/long side ratio: above 0.5625 (9:16),
     * between 0.5 and 0.5625, or more elongated. May return oldImageFile itself, without creating
     * a file at newImagePath.
     */
    public static File compressFile(String newImagePath, File oldImageFile){
        //按比例缩小尺寸，再降低质量直到不超过目标大小(KB)
        String imagePath = oldImageFile.getAbsolutePath();

        //存储压缩极限值，不能小于此数
        long maxSize = 0;
        //存储当前运行所需要的最佳像素
        int bestShortSide = 0;
        int bestLongSide = 0;

        //读取图片的选择角度，顺时针，以选择后的正常图为基准
        int orientation = 0;
        // Maps the EXIF orientation tag to clockwise degrees; mirrored orientations, missing tags
        // and unreadable files all leave the rotation at 0.
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int tagOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (tagOrientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Element 0 is the width and element 1 the height, read from the file header without
        // decoding pixels.
        int[] options = readImageBounds(imagePath);
        int maxReqWidth = options[0];
        int maxReqHeight = options[1];

        //保证像素为偶数
        if(maxReqWidth%2==1){
            maxReqWidth += 1;
        }
        if(maxReqHeight%2==1){
            maxReqHeight += 1;
        }

        int shorterSide = 0;//存储图片两边中最短的一边的长度
        int longerSide = 0;//存储图片长边
        if (maxReqWidth <= maxReqHeight) {
            shorterSide = maxReqWidth;
            longerSide = maxReqHeight;
        } else {
            shorterSide = maxReqHeight;
            longerSide = maxReqWidth;
        }

        //短边和长边的比例系数
        double ratio = shorterSide / (longerSide * 1.0);

        //计算图片比例系数和像素，等比例
        if (ratio <= 1.0 && ratio > 0.5625) {
            //极限值：60
            maxSize = 60;
            // For ratios in (0.5625, 1], such as 1080x1440 (ratio 0.75): the long side 1440 is
            // under 1664, so the size is kept; a file under 150 KB is returned as is, otherwise
            // the ceiling is 1080*1440/1664^2*150 = 84 KB.
            if (longerSide < 1664) {
                //此处保持原始宽高
                bestShortSide = shorterSide;
                bestLongSide = longerSide;

                if (oldImageFile.length() / 1024 < 150) {
                    //长边小于1664，且大小小于150KB直接返回原文件
                    return oldImageFile;
                }

                maxSize = (long) (shorterSide * longerSide / Math.pow(1664, 2) * 150);
                if (maxSize < 60) {
                    maxSize = 60;
                }
            } else if (longerSide >= 1664 && longerSide < 4990) {
                //缩小一半
                bestShortSide = shorterSide / 2;
                // Halving example: 3024x4032 becomes 1512x2016, and the ceiling is
                // 1512*2016/2495^2*300 = 146 KB, raised to 60 if lower.
                bestLongSide = longerSide / 2;

                maxSize = (int) (bestShortSide * bestLongSide / Math.pow(2495, 2) * 300);
                if (maxSize < 60) {
                    maxSize = 60;
                }
            } else if ((longerSide >= 4990 && longerSide < 10240)) {
                // Long sides from 4990 up to 10240 are quartered, with a floor of 100 KB on the
                // ceiling.
                bestShortSide = shorterSide / 4;
                bestLongSide = longerSide / 4;

                maxSize = (int) (bestShortSide * bestLongSide / Math.pow(2560, 2) * 300);
                if (maxSize < 100) {
                    maxSize = 100;
                }
            } else {
                // Integer division picks the divisor, so a long side of 12800 gives a weight of 10
                // and a 1280-pixel long side; the ternary keeps the weight from being 0.
                int weight = (longerSide / 1280) == 0 ? 1 : longerSide / 1280;
                bestShortSide = shorterSide / weight;
                bestLongSide = longerSide / weight;

                maxSize = (int) (bestShortSide * bestLongSide / Math.pow(2560, 2) * 300);
                if (maxSize < 100) {
                    maxSize = 100;
                }
            }
        } else if (ratio <= 0.5625 && ratio > 0.5) {
            //极限值：100
            if (longerSide < 1280 && oldImageFile.length() / 1024 < 200) {
                //长边小于1280，且大小小于200KB直接返回原文件
                return oldImageFile;
            }

            // Ratios in (0.5, 0.5625]: 1080x2000 (ratio 0.54) gives weight 2000/1280 = 1, so the
            // size is unchanged, and the ceiling is 1080*2000/(1280*2880)*400 = 234 KB.
            int weight = (longerSide / 1280) == 0 ? 1 : longerSide / 1280;
            bestShortSide = shorterSide / weight;
            bestLongSide = longerSide / weight;
            maxSize = (int) (bestShortSide * bestLongSide / (1280.0 * 2880)* 400);
            if (maxSize < 100) {
                maxSize = 100;
            }
        } else {//小于九比十六
            //获取一张宽或长小于1280的图片
            double scale = 1280 / ratio;
            // Since scale is 1280/ratio, num equals ceil(shorterSide/1280), which brings the short
            // side to at most about 1280; 1000x3000 gives num 1 and a ceiling of
            // 3000000/(1280*3840)*500 = 305 KB.
            int num = (int) Math.ceil(longerSide / scale);

            bestShortSide = shorterSide / num;
            bestLongSide = longerSide / num;

            maxSize = (int) (bestShortSide * bestLongSide / (1280.0 * scale) * 500);
            if (maxSize < 100) {
                maxSize = 100;
            }
        }

        // Puts the short and long targets back onto width and height in the image's own
        // orientation, so a portrait image gets the short side as its width.
        return processAndSave(imagePath, newImagePath,
                maxReqWidth <= maxReqHeight ? bestShortSide : bestLongSide,
                maxReqWidth <= maxReqHeight ? bestLongSide : bestShortSide, orientation, maxSize);
    }

    /**
     * Near-square images up to 9:16 get a short side of at most 1280 and a 60 KB ceiling; more
     * elongated ones get a long side of at most 720 and keep the one-fifth ceiling.
     */
    public static File scaleFile(String newImagePath, File oldImageFile) {
        /**
         缩放规则：
         采取的唯一方式都是按比例缩小尺寸
         */
        String imagePath = oldImageFile.getAbsolutePath();

        // Only the elongated branches keep this value, a fifth of the file's size in KB, as
        // saveBitmapToFile compares it against the JPEG size in KB.
        long desireSize = oldImageFile.length() / 1024 / 5;
        int orientation = 0;

        //短边与长边的比例，不大于1
        double desireRatio = 0.0;

        // 1280 is the cap on the short side in the near-square branches; if that side is already
        // smaller, it is used as is.
        int reqWidth = 1280;
        int reqHeight = 1280;

        orientation = readExifRotation(imagePath);

        /**
         step1:寻找最佳最大和最小像素值
         */
        int[] options = readImageBounds(imagePath);

        //终极规则1：图片像素和规定
        if (options[0] <= options[1]) {
            // Portrait example: 3000x4000 (ratio 0.75) keeps width 1280 and gets height
            // 4000*1280/3000 = 1706; 1080x1920 (ratio 0.5625) takes the elongated branch, so the
            // height is capped at 720 and the width becomes 1080*720/1920 = 405.
            desireRatio = options[0] / (options[1] * 1.0);

            if (desireRatio <= 1 && desireRatio > 0.5625) {
                if(options[0] <= reqWidth){
                    //像素小于最大像素，原始像素作为标准
                    reqWidth = options[0];
                }

                //保持长宽比例
                reqHeight = options[1] * reqWidth / options[0];
                desireSize = 60;
            } else if (desireRatio <= 0.5625) {
                //反比计算
                reqHeight = options[1] > 720 ? 720 : options[1];
                //保持长宽比例
                reqWidth = options[0] * reqHeight / options[1];
            }else{
                //无法计算比例，尺寸和大小都置为0
                reqWidth = 0;
                // Reached for any ratio outside both ranges, such as the NaN from 0/0.0 when both
                // bounds read as 0.
                reqHeight = 0;
                desireSize = 0;
            }
        } else {
            // Mirrors the portrait branch with width and height swapped; the width is the long
            // side here.
            desireRatio = options[1] / (options[0] * 1.0);

            if (desireRatio <= 1 && desireRatio > 0.5625) {
                if(options[1] <= reqHeight){
                    //像素小于最大像素，原始像素作为标准
                    reqHeight = options[1];
                }

                //保持长宽比例
                reqWidth = options[0] * reqHeight / options[1];
                desireSize = 60;
            } else if (desireRatio <= 0.5625) {
                //反比计算
                reqWidth = options[0] > 720 ? 720 : options[0];
                //保持长宽比例
                reqHeight = options[1] * reqWidth / options[0];
            }else{
                //无法计算比例，尺寸和大小都置为0
                reqWidth = 0;
                reqHeight = 0;
                desireSize = 0;
            }
        }

        return processAndSave(imagePath, newImagePath, reqWidth, reqHeight, orientation,
                desireSize);
    }

    /**
     * Unlike the mapping in compressFile, ORIENTATION_NORMAL has no case here and falls through to
     * the default of 0, which gives the same result.
     */
    private static int readExifRotation(String imagePath) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int tagOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (tagOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return orientation;
    }

    private static int[] readImageBounds(String imagePath){
        int[] options = new int[2];
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels.
        opt.inJustDecodeBounds = true;
        opt.inSampleSize = 1;
        BitmapFactory.decodeFile(imagePath, opt);
        options[0] = opt.outWidth;
        options[1] = opt.outHeight;
        return options;
    }

    private static File processAndSave(String imagePath, String newImagePath,
                                       int reqWidth, int reqHeight, int rotation, long desireSize) {
        // Decoding subsamples first, so the rotation works on the smaller bitmap.
        Bitmap bmp = decodeSampledBitmap(imagePath, reqWidth, reqHeight);
        return saveBitmapToFile(newImagePath, rotateBitmap(rotation, bmp), desireSize);
    }

    private static Bitmap rotateBitmap(int rotation, Bitmap bmp) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Passing true turns on bilinear filtering; for 90 or 270 degrees the result has its width
        // and height swapped.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    private static Bitmap decodeSampledBitmap(String srcPath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; //设置这个属性返回的bmp为空，但可以得到一些解码边界数据
        BitmapFactory.decodeFile(srcPath, options);

        //获取大致比例
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // The power-of-two loop runs only while both halved sides stay above the request.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;

        //使用压缩比例读取bitmap
        options.inJustDecodeBounds = false;


        //根据目标尺寸和图片大小计算出缩放比例
        int heightScale = (int) Math.ceil(options.outHeight / (float) reqHeight);
        int widthScale = (int) Math.ceil(options.outWidth / (float) reqWidth);

        //如果有一个大于1，取比较大的那个
        if (heightScale > 1 || widthScale > 1) {
            // The larger ratio wins, so both decoded sides come out no larger than the request,
            // apart from the decoder's rounding.
            if (heightScale > widthScale) {
                options.inSampleSize = heightScale;
            } else {
                options.inSampleSize = widthScale;
            }
        }

        //设置好缩放比例后，加载图片进内容，内容大小为缩放后的大小
        // The decoder may round a non-power-of-two inSampleSize down, so the result can be larger
        // than requested.
        return BitmapFactory.decodeFile(srcPath, options);
    }

    /**
     * filePath must contain "/", or substring throws. Returns null when the folder cannot be
     * created or the write fails.
     */
    private static File saveBitmapToFile(String filePath, Bitmap bitmap, long desireSize) {
        File newImageFolder = new File(filePath.substring(0, filePath.lastIndexOf("/")));
        if (!newImageFolder.exists()) {
            if (!newImageFolder.mkdirs()) {
                return null;
            }
        }

        // Quality falls in steps of 6, through 100, 94, ... 10 and 4, until the integer KB size is
        // at most desireSize; a ceiling of 0 runs the loop down to quality 4.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer division truncates, so 60.9 KB counts as 60 and passes a 60 KB ceiling.
        while (baos.toByteArray().length / 1024 > desireSize && quality > 6) {
            baos.reset();
            quality = quality - 6;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        // The file is written only once the loop ends, from the last encoding; try-with-resources
        // closes the stream even when the write fails.
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return new File(filePath);
    }
}
