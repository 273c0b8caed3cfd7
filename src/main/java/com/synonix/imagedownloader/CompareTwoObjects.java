package com.synonix.imagedownloader;

/**
 * this class will compare between two objects, if both are String objects or Integer
 */

public class CompareTwoObjects {
    /**
     * Returns true only when both values are Integers or both are Strings, and they are equal.
     * Null or mixed types, such as 5 and "5", give false.
     */
    public static boolean compare(Object firstObject, Object secondObject) {
        /**
         * int and int
         */
        if (firstObject instanceof Integer && secondObject instanceof Integer){
            if (firstObject.equals(secondObject))
                return true;
            return false;
        }
        /**
         * string and string
         */
        if (firstObject instanceof String && secondObject instanceof String){
            if (firstObject.equals(secondObject))
                return true;
            return false;
        }

        /**
         * they are not of the same datatype
         */
        return false;
    }
}
