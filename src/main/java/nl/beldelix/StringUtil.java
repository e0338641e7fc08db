/*
 * String helpers pad a string to a fixed width on the right or left, split on a regular expression
 * while dropping blank pieces, and handle possibly-null strings. Both padding methods return the
 * source unchanged when it is already long enough. splitRemoveEmpty returns null instead of an
 * empty array, so main checks for null before printing the pieces.
 */
package nl.beldelix;

public class StringUtil {
    //字符串右填充
    public static String padRight(String src, int len, char chr) {
        // src must not be null; when len is not above its length, src comes back unchanged and is
        // never truncated.
        int diff = len - src.length();
        if (diff <= 0) {
            return src;
        }
        char[] chars = new char[len];
        char[] source = src.toCharArray();
        System.arraycopy(source, 0, chars, 0, src.length());
        // The tail past the copied source is filled, so padRight("moon", 12, '-') gives
        // "moon--------".
        for (int i = src.length(); i < len; i++) {
            chars[i] = chr;
        }
        return new String(chars);
    }

    //字符串左填充
    public static String padLeft(String src, int len, char chr) {
        int diff = len - src.length();
        if (diff <= 0) {
            return src;
        }
        char[] chars = new char[len];
        char[] source = src.toCharArray();
        // The source is copied to offset diff and the first diff cells are filled, so
        // padLeft("moon", 12, '-') gives "--------moon".
        System.arraycopy(source, 0, chars, diff, src.length());
        for (int i = 0; i < diff; i++) {
            chars[i] = chr;
        }
        return new String(chars);
    }

    //去除空项
    public static String[] splitRemoveEmpty(String source, String delimiter) {
        if (source == null || delimiter == null) {
            return null;
        }
        // The delimiter is a regular expression, and a run of delimiters yields empty pieces,
        // which String.split keeps in the middle and at the start but drops at the end.
        String[] myArr = source.split(delimiter);
        if (myArr == null || myArr.length == 0) {
            return null;
        }
        //移除空值
        int cnt = 0;
        for (int i = 0; i < myArr.length; i++) {
            // Pieces that are blank after trimming are marked null; kept pieces are stored as they
            // were, not trimmed.
            String val = myArr[i].trim();
            if (val.isEmpty()) {
                myArr[i] = null;
            } else {
                cnt++;
            }
        }

        // When every piece is blank the result is null rather than an empty array.
        if (cnt == 0) {
            return null;
        }
        String[] arr = new String[cnt];
        int index = 0;
        for (int i = 0; i < myArr.length; i++) {
            if (myArr[i] != null) {
                arr[index] = myArr[i];
                index++;
            }
        }
        return arr;
    }

    public static boolean isNullOrEmpty(String val) {
        if (val == null) {
            return true;
        }
        // A string of only whitespace counts as empty.
        if (val.trim().isEmpty()) {
            return true;
        }
        return false;
    }

    public static String getStringTrim(String val) {
        if (val == null) {
            return null;
        }
        return val.trim();
    }

    public static void main(String[] args) {
        String leftPad = "moon";
        System.out.println(StringUtil.padLeft(leftPad, 12, '-'));
        System.out.println(StringUtil.padRight(leftPad, 12, '-'));
        String src = "/dev/mapper/centos-root   17G  3.0G   15G   18% /";
        StringUtil.splitRemoveEmpty(src, " ");
        String temp = "a\\b\\c\\abc.sor";
        // The literal holds single backslashes, and the regex "\\\\" matches one backslash, so the
        // pieces are a, b, c and abc.sor.
        String[] arr = StringUtil.splitRemoveEmpty(temp, "\\\\");
        if (arr == null) {
            System.out.println("arr is null");
        } else {
            for (String path : arr) {
                System.out.println(path);
            }
        }
    }

}
