/*
 * Manages the app's cache folders and shrinks images for upload. The clear methods and
 * getUploadDir resolve a subfolder of the cache through SDCardUtils.getCacheDir. Clearing walks
 * that folder recursively and deletes its regular files bottom-up. compressUploadImage passes a
 * byte limit to scal, which leaves a file under the limit alone; otherwise it decodes a subsampled
 * bitmap and writes it as JPEG to a new file from createImageFile in the upload folder. scall does
 * the same sizing but returns the bitmap. I/O errors are printed rather than thrown, and streams
 * are closed through closeSilently.
 */
package com.minotia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lannoro.lib.util.SDCardUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {
    private static final String COVER_DIR = "cache/cover";
    private static final String UPLOAD_DIR = "cache/upload";
    private static final String CACHE_DIR = "cache";
    /**
     * Default limit for compressUploadImage: 5 * 1024 * 1024 = 5,242,880 bytes. It is compared
     * with the file's length on disk, not its pixel count.
     */
    private static final long UPLOAD_IMAGE_MAXSIZE = 5 * 1024 * 1024; // 5M

    /**
     * 清除缓存
     * @param context
     */
    public static void clearCache(Context context) {
        File dir = SDCardUtils.getCacheDir(context, CACHE_DIR);
        deleteDirectory(dir);
    }

    /**
     * 清除上传缓存
     *
     * @param context
     */
    public static void clearUpload(Context context) {
        File dir = SDCardUtils.getCacheDir(context, UPLOAD_DIR);
        deleteDirectory(dir);
    }

    /**
     * 将图片移动到缓存
     *
     * @param context
     * @param orig
     * @return
     */
    public static String moveToCover(Context context, File orig) {
        String dstPath = null;

        File coverDir = SDCardUtils.getCacheDir(context, COVER_DIR);

        if (coverDir != null) {
            File dstFile = new File(coverDir.getAbsolutePath(), orig.getName());
            // renameTo moves the file without copying it. When it returns false, or the cover
            // folder could not be resolved, the method returns null, so callers must check for
            // null.
            if (orig.renameTo(dstFile)) {
                dstPath = dstFile.getAbsolutePath();
            }
        }

        return dstPath;
    }

    /**
     * Recurses into subfolders and removes regular files through deleteFile. deleteFile accepts
     * only regular files, so the final call on a folder returns false; the result is true only
     * when dir is itself a file that was deleted.
     */
    private static boolean deleteDirectory(File dir) {
        boolean flag = false;
        if (dir != null && dir.exists()) {
            // 判断同级多级目录是否为文件夹，如果是，递归执行
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (File f : files) {
                    if (f.isFile()) {
                        deleteFile(f);
                    } else {
                        deleteDirectory(f);
                    }
                }
            }
            flag = deleteFile(dir);
        }

        return flag;
    }

    private static boolean deleteFile(File file) {
        boolean flag = false;
        // Folders and missing paths return false and nothing is deleted.
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    public static File getUploadDir(Context context) {
        return SDCardUtils.getCacheDir(context, UPLOAD_DIR);
    }

    /**
     * 压缩到5MB<br>
     *
     * @param context
     * @param oldFilePath
     * @return
     */
    public static File compressUploadImage(Context context, String oldFilePath) {
        File uploadDir = getUploadDir(context);
        return scal(uploadDir, oldFilePath, UPLOAD_IMAGE_MAXSIZE);
    }

    /**
     * 压缩图片很小
     *
     * @param context
     * @param oldFilePath
     * @param fileMax
     * @return
     */
    public static File compressUploadImage(Context context, String oldFilePath, long fileMax) {
        File uploadDir = getUploadDir(context);
        return scal(uploadDir, oldFilePath, fileMax);
    }

    public static Bitmap scall(Context context, String srcPath, long fileMax) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        Bitmap bitmap = null;
        File file = new File(srcPath);
        long length = file.length();

        // Same sizing as scal, but a file under fileMax yields null instead of a bitmap.
        if (length < fileMax) {
            return bitmap;
        }

        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

        int height = newOpts.outHeight;
        int width = newOpts.outWidth;

        double multiple = Math.sqrt((float) length / fileMax);
        newOpts.outHeight = (int) (height / multiple);
        newOpts.outWidth = (int) (width / multiple);
        newOpts.inSampleSize = (int) (0.5 + multiple);
        newOpts.inJustDecodeBounds = false;// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        File f = SDCardUtils.getCacheDir(context, UPLOAD_DIR);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            // Quality 60 here, against the 80 that scal uses.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeSilently(fos);
        }

        return bitmap;
    }

    /**
     * 压缩图片
     *
     * @param storageDir
     * @param filePath
     * @param fileMax
     * @return
     */
    private static File scal(File storageDir, String filePath, long fileMax) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        Bitmap bitmap = null;
        File file = new File(filePath);
        long length = file.length();

        // A file under the limit comes back as is, with no copy in the upload folder. A file of
        // exactly fileMax goes on, and multiple works out to 1.
        if (length < fileMax) {
            return file;
        }

        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight, so the size
        // is read without allocating pixels.
        BitmapFactory.decodeFile(filePath, newOpts);// 此时返回bm为空

        int height = newOpts.outHeight;
        int width = newOpts.outWidth;

        // The byte ratio is treated as an area ratio, so its square root scales each side, and
        // adding 0.5 rounds to the nearest integer. For a 20 MB file and a 5 MB limit, sqrt(4) = 2
        // and inSampleSize = (int) 2.5 = 2. For 12 MB, sqrt(2.4) ≈ 1.55 and (int) 2.05 = 2.
        double multiple = Math.sqrt((float) length / fileMax);
        newOpts.outHeight = (int) (height / multiple);
        newOpts.outWidth = (int) (width / multiple);
        newOpts.inSampleSize = (int) (0.5 + multiple);
        newOpts.inJustDecodeBounds = false;// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(filePath, newOpts);

        // 新建文件
        File f = new File(createImageFile(storageDir).getPath());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeSilently(fos);
        }

        // The bitmap is released once the JPEG is written; the caller gets the file, not the
        // bitmap.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        } else {
            File copiedFile = new File(createImageFile(storageDir).getPath());
            copyFileUsingFileChannels(f, copiedFile);
            return copiedFile;
        }

        return f;
    }

    /**
     * 文件复制
     *
     * @param source
     * @param dest
     * @return
     */
    private static boolean copyFileUsingFileChannels(File source, File dest) {
        boolean flag = false;
        if (!(source.exists())) {
            return flag;
        }
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            // Copies the whole source from position 0 in one transferFrom call. flag stays false
            // when the source is missing or an IOException occurs.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            flag = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeSilently(inputChannel);
            closeSilently(outputChannel);
        }

        return flag;
    }

    /**
     * 创建图像文件
     *
     * @return
     */
    private static Uri createImageFile(File storageDir) {
        // 创建图像文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile puts random characters between this prefix and the .jpg suffix, so two
        // calls in the same second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = null;

        try {
            image = File.createTempFile(/* prefix */
                    imageFileName, /* suffix */
                    ".jpg", /* directory */
                    storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Uri.fromFile(image);
    }

    /**
     * Used in finally blocks. Any Throwable from close is swallowed, so cleanup cannot replace the
     * outcome of the try block.
     */
    private static void closeSilently(Closeable c) {
        if (c == null)
            return;

        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }

    }
}
