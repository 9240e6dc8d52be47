/*
 * Static helpers that convert between JSON values and Java strings, arrays and lists, and load
 * JSON text from the app's assets. The decoders return null for a null or empty JSONArray, and the
 * encoders return null for null input. A JSONException during encoding is printed and that element
 * is skipped. getJSONObject passes the text from readAssetRes to the JSONObject constructor.
 */
package com.minotia.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    /**
     * 获取json对象中的字符串
     * @param data
     * @param key
     * @return
     */
    public static String getString(JSONObject data, String key){
        String value = data.optString(key, "");
        // optString turns a JSON null into the text "null", so this maps it to the empty string. A
        // real string value "null" is blanked as well.
        if(value.equals("null"))
            value = "";
        return value;
    }

    /**
     * 判断json array是否为空
     * @param array
     * @return
     */
    public static boolean isEmptyArray(JSONArray array){
        return (array == null || array.length() == 0);
    }

    /**
     * 解析json array成数组
     * @param array
     * @return
     */
    public static String[] decoding(JSONArray array){
        // Empty input gives null rather than a zero-length array, so callers must check for null.
        if(isEmptyArray(array)){
            return null;
        }

        int length = array.length();
        String[] data = new String[length];

        for(int i = 0; i < length; i++){
            // optString converts numbers and other non-string elements to their text form.
            data[i] = array.optString(i);
        }

        return data;
    }


    /**
     * 保存数组成json array
     * @param data
     * @return
     */
    public static JSONArray encoding(String[] data){
        if(data == null){
            return null;
        }

        int length = data.length;
        JSONArray array = new JSONArray();
        for(int i = 0; i < length; i++){
            try {
                // Putting at index i keeps positions aligned with data.
                array.put(i, data[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }

    /**
     * 解析json array成String list
     * @param array
     * @return
     */
    public static ArrayList<String> decodingList(JSONArray array){
        if(isEmptyArray(array)){
            return null;
        }

        ArrayList<String> data = new ArrayList<String>();
        String info;
        int length = array.length();
        for(int i = 0; i < length; i++){
            info = array.optString(i);
            // Because empty strings are dropped, the list can be shorter than the array, or even
            // empty; ["a", "", "b"] decodes to [a, b]. encodingList keeps empty strings, so a
            // round trip can lose them.
            if(!TextUtils.isEmpty(info)){ // 跳过空字符串
                data.add(info);
            }
        }

        return data;
    }

    /**
     * 保存String list成JSON array
     * @param data
     * @return
     */
    public static JSONArray encodingList(List<String> data){
        if(data == null){
            return null;
        }

        int length = data.size();
        JSONArray array = new JSONArray();
        for(int i = 0; i < length; i++){
            try {
                array.put(i, data.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }

    /**
     * 保存long list成JSON array
     * @param data
     * @return
     */
    public static JSONArray encoding(List<Long> data){
        if(data == null){
            return null;
        }

        int length = data.size();
        JSONArray array = new JSONArray();
        for(int i = 0; i < length; i++){
            try {
                // Each Long is stored as a JSON number.
                array.put(i, data.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }

    /**
     * 获取JSONObject对象
     * @param context
     * @param assetsFile
     * @return
     * @throws JSONException
     */
    public static JSONObject getJSONObject(Context context, String assetsFile) throws JSONException {
        String json = readAssetRes(context, assetsFile);
        // readAssetRes returns "" when the asset cannot be read, and parsing "" throws
        // JSONException, so a missing asset reaches the caller as that exception.
        return new JSONObject(json);
    }

    /**
     * 从assets读取文件
     * @param context
     * @param filepath 相对assets的相对路径，如config.json
     * @return
     */
    public static String readAssetRes(Context context, String filepath) {
        InputStream is = null;
        int size;
        byte[] buffer;
        String text = "";

        try {
            is = context.getAssets().open(filepath);
            // The buffer is sized from available() and filled by a single read call, then decoded
            // as UTF-8.
            size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            // If open or read throws, this close is skipped and the finally block closes the
            // stream instead.
            is.close();
            text = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeSilently(is);
        }

        return text;
    }

    /**
     * Swallows any Throwable from close, so cleanup never throws.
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
