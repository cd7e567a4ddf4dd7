/*
 * Holds shared constants and static helpers: server URLs and request codes, a connection key
 * returned by a native method from a library the static initializer loads, query-string decoding
 * into a Bundle, MD5 hex digests, file deletion under external storage and human-readable byte
 * sizes. The helpers are independent of each other; only getKey needs the library load to have
 * succeeded.
 */
package mwcq.lock.facelock.packages;

import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 通用类，密钥，常用方法等相关
 */
public final class Common {
    public static final String URL_APPLICATION = "http://apps.example";
    public static final String URL_DOMAIN = "http://apps.example";
    public static final String URL_SEARCH = "http://apps.example/search.php";
    public static final String URL_GAME = "http://apps.example/game.php";
    public static final String URL_NOTIFY = "http://apps.example/cin.php?c=ins";
    public static final String URL_VIEW_APK = "view.php?";
    public static final String URL_OPEN_APK = "openapk.php?";
    /**
     * FaceMatchActivity uses VIEW_DIALOG as its camera request code; VIEW_GALLERY is 0x0301, that
     * is 769, so the two codes stay distinct.
     */
    public static final int VIEW_DIALOG = 768;
    public static final int VIEW_GALLERY = 0x0301;

    static {
        try {
            // A missing library is only printed, so the class still loads, but calling getKey then
            // throws UnsatisfiedLinkError.
            System.loadLibrary("freestore");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * <p>
     * Get Common Direction<br/>
     * </p>
     * 
     * @return 取得通用目录
     */
    public static String getStorageDir() {
        // Gives <external storage root>/freeStore; the directory is not created here.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "freeStore";
    }

    /**
     * 
     * @return 连接密钥
     */
    public static String getKey() {
        return getNumbers();
    }

    /**
     * 返回连接的密钥
     */
    private static native String getNumbers();

    /**
     * 
     * <p>
     * Decode a URL into a Bundle of name/value pairs.<br/>
     * </p>
     * 
     * @return 参数包
     */
    public static Bundle decodeQueryOfUrl(String strUrl) {
        // Returns null for a malformed URL and an empty Bundle when there is no query. For
        // "?a=1&b&c=x%20y" it gives a="1", b="" and c="x y". A duplicate key keeps its last value,
        // and in "a=1=2" only "1" is kept because text after the second '=' is dropped.
        URL url;
        String query;
        try {
            url = new URL(strUrl);
            query = url.getQuery();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        Bundle params = new Bundle();
        if (query == null || "".equals(query))
            return params;
        String array[] = query.split("&");
        for (String parameter : array) {
            String v[] = parameter.split("=");
            // 没有值的参数按空字符串处理
            String value = v.length > 1 ? URLDecoder.decode(v[1]) : "";
            params.putString(URLDecoder.decode(v[0]), value);
        }
        return params;
    }

    /**
     * 
     * <p>
     * 32位MD5加密字符串。<br/>
     * </p>
     * 
     * @param str
     */
    public final static String get32MD5Str(String str) {

        // Hashes the UTF-8 bytes of str and returns 32 lowercase hex characters; a null str throws
        // NullPointerException.
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // Pads single-digit bytes so every byte gives two characters, e.g. 0x0a becomes "0a"
            // rather than "a".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        return md5StrBuff.toString();
    }

    /**
     * 
     * @param fullFileName
     *            文件路径
     * @return 删除结果，如果成功则返回true，如果失败则返回false
     */
    public static boolean delFile(String fullFileName) {
        // Returns false when the file does not exist or cannot be deleted; a directory is deleted
        // only if it is empty.
        File file = new File(fullFileName);
        return file.delete();
    }

    public static boolean delFileInStorage(String fileName) {
        return delFile(getStorageDir(), fileName);
    }

    public static boolean delFile(String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        return file.delete();
    }

    /**
     * Steps by powers of 1024, e.g. 500 gives "500 B", 1536 gives "1.50 KB" and 3145728 gives
     * "3.00 MB". The default locale sets the grouping and decimal marks.
     */
    public static String formatSize(float fileSize) {

        if (fileSize < 1024) {
            return String.format("%,d B", (int) fileSize);
        } else if (fileSize < 1048576) {
            return String.format("%.2f KB", fileSize / 1024);
        } else if (fileSize < 1073741824) {
            return String.format("%.2f MB", fileSize / 1048576);
        } else if (fileSize < 1099511627776L) {
            return String.format("%.2f GB", fileSize / 1073741824);
        } else {
            return String.format("%.2f TB", fileSize / 1099511627776L);
        }

    }

}
