package edu.renvonia.blaise.version2.util.find;

/**
 * A table from chars to ints for the chars of one range, backed by an
 * array.  Every char outside the range, and every char in it that was
 * never set, maps to the default value.
 * 
 * @see DocumentFind
 */
public class CharIntMap {
    
    private int [] array;
    private char lowest;
    private int defaultValue;
    
    /**
     * Creates a CharIntMap for the chars lowest .. lowest+extent-1.
     * @param extent the number of chars in the range
     * @param lowest the first char of the range
     * @param defaultValue the value of chars that are not set
     */
    public CharIntMap(int extent, char lowest, int defaultValue) {
        this.array = new int[extent];
        this.lowest = lowest;
        this.defaultValue = defaultValue;
        for (int i = 0; i < extent; i++) {
            array[i] = defaultValue;
        }
    }
    
    /**
     * Returns the value stored for c, or the default value.
     */
    public int get(char c) {
        int i = c - lowest;
        if (i < 0 || i >= array.length) {
            return defaultValue;
        }
        return array[i];
    }
    
    /**
     * Stores the value for c; chars outside the range are ignored.
     */
    public void set(char c, int value) {
        int i = c - lowest;
        if (i >= 0 && i < array.length) {
            array[i] = value;
        }
    }
}
