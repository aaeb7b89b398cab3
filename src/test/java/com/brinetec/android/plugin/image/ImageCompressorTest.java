/*
 * Robolectric tests of ImageCompressor on generated images, run with native graphics so real JPEG
 * encoding and decoding happen. A small image is kept as it is, a large one is shrunk and turned
 * upright by its EXIF orientation, scaleFile caps the sides, and encodeBitmapToBase64 yields JPEG
 * data or null. Inputs and outputs live in a temporary folder that JUnit deletes after each test;
 * jpeg writes the inputs and bounds reads sizes back.
 */
package com.brinetec.android.plugin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A JPEG of random pixels, so it compresses poorly like a photo. */
    private File jpeg(String name, int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        // A fixed seed gives the same pixels, and so the same file sizes, on every run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // The OR makes every pixel fully opaque; the random value fills only the colour bits.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static int[] bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: outWidth and outHeight are filled while decodeFile returns
        // null, so no pixels are held in memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @Test
    public void compressFileKeepsASmallImage() throws Exception {
        File small = jpeg("small.jpg", 160, 120);
        String newPath = folder.getRoot() + "/out/small.jpg";

        assertSame(small, ImageCompressor.compressFile(newPath, small));
        assertFalse(new File(newPath).exists());
    }

    @Test
    public void compressFileShrinksALargeImageAndTurnsItUpright() throws Exception {
        File large = jpeg("large.jpg", 2000, 1500);
        ExifInterface exif = new ExifInterface(large.getAbsolutePath());
        // Rotating 90 degrees turns 2000x1500 into an upright 1500x2000, so the result must be
        // taller than wide.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        String newPath = folder.getRoot() + "/out/large.jpg";

        File result = ImageCompressor.compressFile(newPath, large);

        assertEquals(new File(newPath), result);
        assertTrue(result.length() < large.length());
        int[] size = bounds(result);
        assertTrue(size[1] > size[0]);
        // The long side drops from 2000 to at most 1000.
        assertTrue(size[1] <= 1000);
    }

    @Test
    public void compressFileKeepsTheSidesOfAWideImage() throws Exception {
        int[] size = bounds(ImageCompressor.compressFile(folder.getRoot() + "/out/wide.jpg",
                jpeg("wide.jpg", 1400, 400)));
        assertEquals(1400, size[0]);
        assertEquals(400, size[1]);
    }

    @Test
    public void scaleFileCapsTheSides() throws Exception {
        int[] square = bounds(ImageCompressor.scaleFile(folder.getRoot() + "/out/square.jpg",
                jpeg("square.jpg", 2560, 1920)));
        // 2560x1920 becomes 1280x960: both sides halved, 4:3 kept.
        assertEquals(1280, square[0]);
        assertEquals(960, square[1]);

        int[] tall = bounds(ImageCompressor.scaleFile(folder.getRoot() + "/out/tall.jpg",
                jpeg("tall.jpg", 600, 2880)));
        // 600x2880 becomes 150x720: both sides divided by four, so the long side ends at 720.
        assertEquals(150, tall[0]);
        assertEquals(720, tall[1]);
    }

    @Test
    public void encodeBitmapToBase64GivesAJpegOrNull() {
        byte[] bytes = Base64.decode(ImageCompressor.encodeBitmapToBase64(
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), Base64.DEFAULT);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the Base64 text decodes to JPEG data.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        // A null bitmap yields null rather than an exception.
        assertNull(ImageCompressor.encodeBitmapToBase64(null));
    }
}
