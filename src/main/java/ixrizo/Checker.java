package ixrizo;

/**
 * Tells whether a text holds a word.
 */
public interface Checker {
    boolean check(String text, String word);
}
