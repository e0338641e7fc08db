/*
 * Reverses an object array in place, swapping pairs from both ends inward; empty arrays stay
 * untouched.
 */
package nl.beldelix;

public class ArrayUtil<T> {
    public void reverse(T[] array){
        final int len=array.length-1;
        int i = 0;
        int j = len;
        T tmp;
        while(i < j)
        {
            tmp = array[i];
            array[i] = array[j];
            array[j] = tmp;
            i++;
            j--;
        }
    }
}
