package com.garvevio.opensdk.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Map;

public class StringUtils {
    /**
     * 比较两个版本号的大小
     */
    public static int compareVersions(String v1, String v2) {
        // 将两个版本号拆成数组
        String[] parts1 = v1.split("\\.");
        // Each part must be a decimal integer, so "1.2b" throws NumberFormatException.
        String[] parts2 = v2.split("\\.");
        int i = 0;
        while (i < parts1.length) {
            // 依次和第二个版本的数字比较
            int j = Integer.valueOf(parts1[i]).intValue();
            // 如果A版本有数字而B版本没有，则A版本比较大
            if (parts2.length < i + 1)
                return 1;
            int k = Integer.valueOf(parts2[i]).intValue();
            if (j > k)
                return 1;
            else if (j < k)
                return -1;
            else
                i++;
        }

        // 如果A版本的前几位数字与B版本都相同，但是B版本还有其他位数，则B版本大
        if (parts1.length < parts2.length) {
            // All shared parts were equal, so "1.2" against "1.2.0" gives -1, even though the
            // extra part is zero.
            return -1;
        }

        return 0;
    }

    private static final long K = 1024;
    private static final long M = K * K;
    private static final long G = M * K;
    /**
     * Uses 1024-based units with two decimals: 1536 gives "1.50K", 512 gives "512.00B". With the
     * "#.00" pattern 0 gives ".00B".
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < K) {
            return df.format((double) size) + "B";
        } else if (size < M) {
            return df.format(size / (double) K) + "K";
        } else if (size < G) {
            return df.format(size / (double) M) + "M";
        } else {
            return df.format(size / (double) G) + "G";
        }
    }
    /**
     * Built from a double, so 0.1 gives its exact binary value, not 0.1.
     */
    public static BigDecimal toBigDecimal(Object parameter) {
        return new BigDecimal(toDouble(parameter));
    }

    public static boolean toBoolean(Object parameter) {
        if (isEmpty(parameter)) {
            return false;
        } else if (isBoolean(parameter)) {
            return (Boolean) parameter;
        } else if (isCharacter(parameter) || isString(parameter)) {

            String str = parameter.toString().toUpperCase();
            // Text is upper-cased first, so "y", "true" and "1" are all true; any other text is
            // false.
            return "Y".equals(str) || "TRUE".equals(str) || "1".equals(str);
        } else if (isNumeric(parameter)) {
            // Only Character would reach here, and the earlier branch already handles it.
            return toDoubleObject(parameter) > 0;
        } else {
            return false;
        }
    }

    public static byte toByte(Object parameter) {
        return toDoubleObject(parameter).byteValue();
    }

    /**
     * A number goes through a byte first: 65 gives 'A', while 300 wraps to 44 and gives ','.
     */
    public static char toChar(Object parameter) {
        if (isBoolean(parameter)) {
            return toBoolean(parameter) ? 'Y' : 'N';
        } else if (isCharacter(parameter)) {
            return (Character) parameter;
        } else if (isNumeric(parameter)) {
            return (char) toByte(parameter);
        } else {
            String str = toStr(parameter);
            return isEmpty(str) ? ' ' : str.charAt(0);
        }
    }

    public static double toDouble(Object parameter) {
        return toDoubleObject(parameter);
    }

    /**
     * Parse failures are printed and leave 0.0, so "abc" and null both give 0.0, and 'A' gives
     * 65.0.
     */
    public static Double toDoubleObject(Object parameter) {

        double result = 0.0;
        if (parameter != null) {
            if (isBoolean(parameter)) {
                int tmp = (Boolean) parameter ? 1 : 0;
                result += tmp;
            } else if (isCharacter(parameter)) {
                int tmp = (Character) parameter;
                result += tmp;
            } else if (isNumeric(parameter)) {
                // Parsing the text form means a long beyond 2^53 loses precision.
                result = Double.parseDouble(parameter.toString());
            } else if (isString(parameter)) {
                String str = parameter.toString();
                try {
                    result = Double.parseDouble(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return result;
    }

    public static float toFloat(Object parameter) {
        return toDoubleObject(parameter).floatValue();
    }

    /**
     * Truncates toward zero, so "3.9" gives 3, and values beyond the int range clamp, so "1e10"
     * gives Integer.MAX_VALUE.
     */
    public static int toInt(Object parameter) {
        return toDoubleObject(parameter).intValue();
    }

    public static long toLong(Object parameter) {
        return toDoubleObject(parameter).longValue();
    }

    public static short toShort(Object parameter) {
        return toDoubleObject(parameter).shortValue();
    }

    public static String toStr(Object parameter) {
        String rv = "";
        // Anything empty by isEmpty becomes "". This includes blank text, so "  " gives "".
        if (isEmpty(parameter)) {
            rv = "";
        } else if (isString(parameter)) {
            rv = (String) parameter;
        } else if (isBoolean(parameter)) {
            // Boolean gives lower-case "true" or "false".
            rv = toBoolean(parameter) ? "true" : "false";
        } else {
            rv = String.valueOf(parameter);
        }
        return rv;
    }

    public static boolean isArray(Object parameter) {

        if (parameter == null) {
            return false;
        } else {
            return parameter.getClass().isArray();
        }
    }

    public static boolean isBoolean(Object parameter) {
        return parameter instanceof Boolean;
    }

    public static boolean isByte(Object parameter) {
        return parameter instanceof Byte;
    }

    public static boolean isCharacter(Object parameter) {
        return parameter instanceof Character;
    }

    public static boolean isDouble(Object parameter) {
        return parameter instanceof Double;
    }

    /**
     * Text is trimmed first, so "  " and ' ' are empty. An object array is empty when every
     * element is, so {null, ""} is empty. Primitive arrays and other types are never empty.
     */
    public static boolean isEmpty(Object parameter) {
        if (parameter == null) {
            return true;
        }
        if (isString(parameter) || isCharacter(parameter)) {
            String toRemove = parameter + "";
            toRemove = toRemove.trim();
            return !(toRemove.length() != 0);

        } else if (parameter instanceof CharSequence) {
            String str = "" + parameter;
            return !(str.trim().length() != 0);
        } else if (parameter instanceof Collection) {
            return ((Collection<?>) parameter).isEmpty();
        } else if (parameter instanceof Map) {
            return ((Map<?, ?>) parameter).isEmpty();
        } else if (parameter instanceof Object[]) {
            Object[] objectArray = (Object[]) parameter;
            if (objectArray.length == 0) {
                return true;
            }
            boolean empty = true;
            for (int i = 0; i < objectArray.length; i++) {
                if (!isEmpty(objectArray[i])) {
                    empty = false;
                    break;
                }
            }
            return empty;
        } else {
            return false;
        }
    }

    public static boolean isFloat(Object parameter) {
        return parameter instanceof Float;
    }

    public static boolean isInteger(Object parameter) {
        return parameter instanceof Integer;
    }

    public static boolean isLongValue(Object parameter) {
        return parameter instanceof Long;
    }

    public static boolean isNotEmpty(Object parameter) {
        return !isEmpty(parameter);
    }

    /**
     * Character counts as numeric here, so callers test isCharacter first where a character needs
     * separate handling.
     */
    public static boolean isNumeric(Object parameter) {

        boolean rv = isInteger(parameter) || isShort(parameter) || isLongValue(parameter) || isFloat(parameter);
        rv = rv || isDouble(parameter) || isByte(parameter) || isCharacter(parameter);
        return rv;
    }

    public static boolean isShort(Object parameter) {
        return parameter instanceof Short;
    }

    /**
     * Covers the mutable builders as well, so toStr casts a StringBuilder to String and throws
     * ClassCastException.
     */
    public static boolean isString(Object parameter) {
        return parameter instanceof String || parameter instanceof StringBuffer
                || parameter instanceof StringBuilder;
    }
}
