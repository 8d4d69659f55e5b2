/*
 * Tests the FileUtils helpers on real files in a JUnit temporary directory: creating folders,
 * telling files from directories, listing names filtered by an enum of accepted extensions, and
 * parsing extensions.
 */
package ixrizo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    /**
     * Constants name the accepted extensions in upper case, and a file's extension matches them
     * regardless of case, so "app.Log" maps to LOG.
     */
    enum Accepted { TXT, LOG }

    @TempDir
    Path dir;

    @Test
    void createFolderMakesParentsAndKeepsExisting() throws IOException {
        Path folder = dir.resolve("a/b/c");
        FileUtils.createFolder(folder.toString());
        Path inside = Files.createFile(folder.resolve("kept.txt"));
        // A second call on a folder that already exists must succeed and leave its contents in
        // place.
        FileUtils.createFolder(folder.toString());
        assertTrue(Files.isRegularFile(inside));
    }

    @Test
    void isFileAndIsDirectory() throws IOException {
        String file = Files.createFile(dir.resolve("f.txt")).toString();
        String missing = dir.resolve("missing").toString();
        assertTrue(FileUtils.isFile(file));
        assertFalse(FileUtils.isDirectory(file));
        assertTrue(FileUtils.isDirectory(dir.toString()));
        assertFalse(FileUtils.isFile(dir.toString()));
        assertFalse(FileUtils.isFile(missing) || FileUtils.isDirectory(missing));
    }

    @Test
    void getFileNamesFiltersByExtension() throws IOException {
        for (String name : List.of("b.txt", "A.LOG", "c.md", "noext")) {
            Files.createFile(dir.resolve(name));
        }
        // A directory named like an accepted file must be skipped, and the file inside it must not
        // be listed.
        Files.createDirectories(dir.resolve("sub.txt")).resolve("d.txt").toFile().createNewFile();
        // Names come back in natural String order, where upper-case "A.LOG" sorts before "b.txt".
        assertEquals(List.of("A.LOG", "b.txt"), FileUtils.getFileNames(dir.toString(), Accepted.class));
        // Given one file path, the result holds just that name if its extension is accepted, and
        // is empty otherwise or when the path is missing.
        assertEquals(List.of("b.txt"), FileUtils.getFileNames(dir.resolve("b.txt").toString(), Accepted.class));
        assertEquals(List.of(), FileUtils.getFileNames(dir.resolve("c.md").toString(), Accepted.class));
        assertEquals(List.of(), FileUtils.getFileNames(dir.resolve("missing").toString(), Accepted.class));
    }

    @Test
    void extensions() {
        // Only the text after the last dot counts, upper-cased, and a dot with nothing after it
        // gives an empty result.
        assertEquals("GZ", FileUtils.extractExtension("archive.tar.gz"));
        assertEquals("", FileUtils.extractExtension(".profile"));
        assertEquals("", FileUtils.extractExtension("name."));
        assertEquals(Accepted.LOG, FileUtils.getExtension("app.Log", Accepted.class));
        assertNull(FileUtils.getExtension("notes.md", Accepted.class));
    }
}
