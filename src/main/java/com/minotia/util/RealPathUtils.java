package com.minotia.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Maps content Uris to file paths through the MediaStore DATA column; every branch returns null on
 * failure.
 */
public class RealPathUtils {
    /**
     * 将Uri转换到绝对路径
     * 
     * @param context
     *            设备上下文
     * @param contentUri
     *            隐式路径
     * @return 绝对路径
     */
    public static String getRealPathFromURI(final Context context, final Uri contentUri) {
     // SDK < API11
        String filepath;
        // Picks a lookup by API level: below 11, 11 to 18, and 19 and up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            filepath = getRealPathFromURI_BelowAPI11(context, contentUri);
        }
        // SDK >= 11 && SDK < 19
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            filepath = getRealPathFromURI_API11to18(context, contentUri);
        }
        // SDK >= 19 (Android 4.4)
        else {
            filepath = getRealPathFromURI_API19(context, contentUri);
        }
        
        return filepath;
    }
    
    /**
     * 符合Android SDK19及以上版本
     * @param context
     * @param uri
     * @return
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API19(Context context, Uri uri){
        String filePath = "";
        
        String uriId = null;
        // A Uri ending in a numeric id is asked itself, as its id means something only in its own
        // table (a download's or a contact's is no image's); a media document id such as
        // "image:42" or "video:42" is a MediaStore file id.
        Uri table = uri;

        try{
            // A Uri ending in a numeric id parses directly; otherwise the part of the document id
            // after the colon is used, e.g. "image:42" → "42".
            uriId = "" + ContentUris.parseId(uri);
        }catch(Exception ex){
            try{
                uriId = DocumentsContract.getDocumentId(uri).split(":")[1];
                table = MediaStore.Files.getContentUri("external");
            }catch(Exception ex1){
                 uriId = null;
            }
        }
        
        // Without an id no query is made.
        if(TextUtils.isEmpty(uriId)){
            return null;
        }
        

        String[] column = { MediaStore.Images.Media.DATA };     
        String sel = MediaStore.Images.Media._ID + "=?";     
  

        Cursor cursor = null;
        try{
            // Looks up the id in the table chosen above; a null cursor or an unknown DATA column
            // throws into the catch and yields null.
            cursor = context.getContentResolver().  
                           query(table,   
                           column, sel, new String[] { uriId }, null);  
                            
            int columnIndex = cursor.getColumnIndex(column[0]);     
            
              // With no matching row filePath stays "", not null.
              if (cursor.moveToFirst()) {     
                filePath = cursor.getString(columnIndex);     
              }
        }catch(Exception ex){
            ex.printStackTrace();
            filePath = null;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        
        return filePath;
    }

    /**
     * 符合Android SDK11到18版本
     * @param context
     * @param contentUri
     * @return
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API11to18(final Context context, final Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        String result = null;

        CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = null;
        try {
            // loadInBackground runs the query synchronously on the calling thread.
            cursor = cursorLoader.loadInBackground();
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // On an empty cursor getString throws, which is caught, so result stays null.
                cursor.moveToFirst();
                result = cursor.getString(column_index);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 符合SDK版本小于11
     * @param context
     * @param contentUri
     * @return
     */
    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
        Cursor cursor = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        try {
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            // The finally block still closes the cursor after this return.
            return cursor.getString(column_index);
        }catch(Exception ex){
            ex.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
