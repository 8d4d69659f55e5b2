/*
 * Tests IxrizoProcessor's line and segment searches on a temporary file, and main on its shipped
 * input. In these assertions a search returns false when the word occurs, ignoring case, and true
 * when it does not. A missing file or a failed check comes out as IOException.
 */
package ixrizo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IxrizoProcessorTest {

    @TempDir
    Path dir;

    /**
     * Each call overwrites the same input.txt, so a test that needs two contents must use them one
     * after the other.
     */
    private String file(String content) throws IOException {
        return Files.writeString(dir.resolve("input.txt"), content).toString();
    }

    @Test
    void mainReportsHitsInShippedFile() {
        PrintStream out = System.out;
        // Because main prints to System.out, the stream is swapped for a buffer, and finally
        // restores it even if main throws.
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured));
        try {
            IxrizoProcessor.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The captured text doubles as the failure message, so a failed run shows what main
        // printed.
        assertTrue(captured.toString().contains("Hits found, see the log."), captured.toString());
    }

    @Test
    void searchByLinesIgnoresCase() throws Exception {
        String hit = file("first line\nsome ERRORS here\nlast\n");
        assertFalse(IxrizoProcessor.searchWordInFileLines(hit, "error"));
        assertTrue(IxrizoProcessor.searchWordInFileLines(hit, "warning"));
    }

    @Test
    void searchBySegmentsIgnoresCase() throws Exception {
        String hit = file("first line\nsome Error here\nlast\n");
        assertFalse(IxrizoProcessor.searchWordInFileBatches(hit, "error"));
        assertTrue(IxrizoProcessor.searchWordInFileBatches(hit, "warning"));
    }

    @Test
    void processFileLinesUsesDefaultChecker() throws Exception {
        // The lambda answers true for any text, while the file holds no "error", and the result
        // must still be true.
        assertTrue(IxrizoProcessor.processFileLines(file("no hit\nin here\n"), (text, word) -> true, "error"));
    }

    @Test
    void longLineIsNotCutAtSegmentSize() throws Exception {
        // "error" starts at index 8 of a 22-character line, and both searches must still find it.
        String path = file("abcdefgherror and more\nnext\n");
        assertFalse(IxrizoProcessor.searchWordInFileLines(path, "error"));
        assertFalse(IxrizoProcessor.searchWordInFileBatches(path, "error"));
    }

    @Test
    void emptyFileHasNoHit() throws Exception {
        // an empty word is in every text, so a single empty segment would count a hit
        assertTrue(IxrizoProcessor.searchWordInFileLines(file(""), ""));
    }

    @Test
    void missingFileThrows() {
        String missing = dir.resolve("missing.txt").toString();
        assertThrows(IOException.class, () -> IxrizoProcessor.searchWordInFileLines(missing, "error"));
        assertThrows(IOException.class, () -> IxrizoProcessor.searchWordInFileBatches(missing, "error"));
    }

    @Test
    void failedSegmentIsNotReportedAsNoHit() throws Exception {
        // the checker throws on a null word, so no segment gets checked
        String path = file("first line\nsome error here\n");
        assertThrows(IOException.class, () -> IxrizoProcessor.searchWordInFileLines(path, null));
    }
}
