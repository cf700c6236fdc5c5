/*
 * Creates files for captures and prepares picked images. scaleImage loads a bitmap from a content
 * Uri, scales it to the stored target width keeping the aspect ratio, turns it upright from its
 * EXIF orientation and writes it as JPEG into a private app folder, returning that file's Uri. The
 * output name comes from createImageFile(Context, Uri), which joins the current time with the
 * source's display name found by getFileName and stripped of any directory by createTempFile. The
 * Activity overloads instead make empty .jpg or .mp4 files in app-specific external storage for a
 * capture to fill.
 */
package com.fenvolia.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * File.createTempFile puts random digits between prefix and suffix, so two calls in the same
     * second still differ; if getExternalFilesDir returns null the default temp directory is used.
     */
    public static File createImageFile(Activity activity) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir("Fenvolia");
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Same naming scheme as createImageFile(Activity) with a VIDEO_ prefix and .mp4 suffix, in the
     * same folder.
     */
    public static File createVideoFile(Activity activity) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String videoFileName = "VIDEO_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir("Fenvolia");
        return File.createTempFile(videoFileName, ".mp4", storageDir);
    }

    /**
     * Returns null if decoding fails or the output file is not written. When a width or height is
     * zero, the scale divides by zero.
     */
    public static Uri scaleImage(Context context, Uri photoUri) {
        Uri uri = null;
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), photoUri);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // Both factors equal target/width, keeping the aspect ratio: a 4000x3000 image with
            // target 800 gives 800/4000 = 0.2 and (800*3000/4000f)/3000 = 600/3000 = 0.2, so the
            // result is 800x600.
            float scaleWidth = ((float) SharedPrefUtils.getImageWidth(context)) / width;
            float scaleHeight = (SharedPrefUtils.getImageWidth(context) * height / (float) width) / height;
            // resize the bit map
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, width, height, matrix, true);
            // Rotating after scaling works on the smaller bitmap; when a rotation happens the
            // resized bitmap is recycled and only the returned one is valid.
            Bitmap rotatedBitmap = rotateImageIfRequired(context, resizedBitmap, photoUri);
            File imageFile = createImageFile(context, photoUri);
            if (imageFile != null) {
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(imageFile);
                    // Writes JPEG at quality 100 over the new empty file.
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // The Uri is set only after the stream is flushed and closed, so a failed
                    // write leaves the result null.
                    uri = Uri.fromFile(imageFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (fileOutputStream != null) fileOutputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Reads the EXIF orientation of the source and rotates only for 90, 180 and 270; every other
     * value, flips included, returns img unchanged.
     */
    public static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(selectedImage);
        ExifInterface ei;
        // Above API 23 EXIF is read from the stream; at or below, the Uri's path is used as a file
        // path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            ei = ApiCompat.newExifInterface(input);
        } else {
            ei = new ExifInterface(selectedImage.getPath());
        }
        input.close();

        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    /**
     * Puts the file under the private folder from getDir("tempFolder") plus /images, creating the
     * folder if absent. A display name "photo.png" gives a name like <time>_<random>_photo.png; no
     * display name gives <time>_<random>.jpg.
     */
    public static File createImageFile(Context context, Uri photoUri) throws IOException {
        SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String time = timeStamp.format(new Date());
        String filename = getFileName(context, photoUri);
        File mStorageDirectory = context.getDir("tempFolder", Context.MODE_PRIVATE);
        String path = mStorageDirectory.getAbsolutePath()+"/images";
        File dir = new File(path);
        if(!dir.exists()){
            dir.mkdirs();
        }
        // The time and a random part keep names apart; the display name, if any, ends the name.
        String name = createTempFile(filename).getName();
        return File.createTempFile(time + "_", name.isEmpty() ? ".jpg" : "_" + name, dir);
    }

    /**
     * Only makes a File object, nothing on disk; its name is the last segment of filename, so
     * "a/b/c.jpg" becomes "c.jpg", and null, "." or ".." become "".
     */
    public static File createTempFile(String filename) {
        String tmpDir = System.getProperty("java.io.tmpdir");
        String userFriendly = (filename != null) ? new File(filename).getName() : "";
        if (userFriendly.equals(".") || userFriendly.equals("..")) {
            userFriendly = "";
        }
        return new File(tmpDir, userFriendly);
    }

    /**
     * Returns the DISPLAY_NAME of the first row, or null when there is no cursor, no row or a null
     * value; the cursor is closed in all cases.
     */
    public static String getFileName(Context context, Uri photoUri) {
        String result = null;
        Cursor cursor = context.getContentResolver().query(photoUri, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (!cursor.isNull(index))
                    result = cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Recycles source, so callers must use only the returned bitmap; a 90 or 270 turn swaps the
     * sides, making 800x600 into 600x800.
     */
    public static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bmOut = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return bmOut;
    }
}
