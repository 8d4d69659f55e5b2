package ixrizo;

/**
 * Checks one line, or one whole segment, for a word; the default is {@code IxrizoProcessor.lineChecker}.
 */
public interface LineChecker extends Checker {
}
