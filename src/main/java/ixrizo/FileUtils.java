package ixrizo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUtils {

    // logger instance
    public static Logger ixrizo_central_logger = LoggerFactory.getLogger(IxrizoProcessor.class);

    public static void createFolder(String folderName){
        File folder = new File(folderName);

        // Check if the folder exists, if not, create it
        if (!folder.exists()) {
            // mkdirs also creates missing parents; a failure is only logged, never thrown, so
            // callers cannot tell it apart from success.
            boolean result = folder.mkdirs();
            if (result) {
                ixrizo_central_logger.debug("Folder created successfully : " + folderName);
            } else {
                ixrizo_central_logger.error("Failed to create folder : " + folderName);
            }

        } else {
            ixrizo_central_logger.debug("Folder already exists : " + folderName);
        }
    }

    /**
     * Check if the path exists and is a file.
     * @param path Path to the file.
     * @return true if the path is a file, false otherwise.
     */
    public static boolean isFile(String path) {
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * Check if the path exists and is a directory.
     * @param path Path to the directory.
     * @return true if the path is a directory, false otherwise.
     */
    public static boolean isDirectory(String path) {
        File directory = new File(path);
        return directory.exists() && directory.isDirectory();
    }

    /**
     * Gets the list of filenames from the given path which could be a directory or a file.
     * If the path is a directory, it returns the list of filenames with accepted extensions.
     * If the path is a file, it checks if the file has an accepted extension and returns it in a list.
     *
     * @param filepath Path to the directory or file.
     * @param clazz Enum representing accepted file extensions.
     * @return List of filenames. Can be empty if no files are found or the path does not exist.
     */
    public static ArrayList<String> getFileNames(String filepath, Class<? extends Enum<?>> clazz) {
        ArrayList<String> fileNames = new ArrayList<>();
        File fileOrDirectory = new File(filepath);

        // Only the bare name is returned, not the path, for a single file as well as for directory
        // entries.
        if (isFile(filepath)) {
            String extension = extractExtension(fileOrDirectory.getName());
            if (isExtensionAccepted(extension, clazz)) {
                fileNames.add(fileOrDirectory.getName());
            }
        }

        if (isDirectory(filepath)) {
            // Listing is not recursive; listFiles returns null on an I/O error, which leaves the
            // list empty.
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        String extension = extractExtension(file.getName());
                        if (isExtensionAccepted(extension, clazz)) {
                            fileNames.add(file.getName());
                        }
                    }
                }
            }
            // Only directory results are sorted, in plain String order, so uppercase names come
            // before lowercase ones.
            Collections.sort(fileNames);
        }

        return fileNames;
    }

    /**
     * Extracts the extension from the filename.
     * @param filename The name of the file.
     * @return The extension of the file, or an empty string if there's no extension.
     */
    public static String extractExtension(String filename) {
        int dotIndex = filename.lastIndexOf('.');
        // dotIndex > 0 rejects names like ".profile" and the second bound rejects a trailing dot;
        // "archive.tar.gz" gives "GZ".
        if (dotIndex > 0 && dotIndex < filename.length() - 1) {
            return filename.substring(dotIndex + 1).toUpperCase();
        }
        return "";
    }

    /**
     * Checks if the given extension is in the list of accepted extensions.
     * @param extension The extension to check.
     * @param clazz Enum representing accepted file extensions.
     * @return true if the extension is accepted, false otherwise.
     */
    private static boolean isExtensionAccepted(String extension, Class<? extends Enum<?>> clazz) {
        for (Enum<?> enumConstant : clazz.getEnumConstants()) {
            // Matching ignores case; enum names are never empty, so a file without an extension is
            // never accepted.
            if (enumConstant.name().equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Extracts the extension from the filename and returns the corresponding enum type.
     * @param filename The name of the file.
     * @param enumType The enum class to retrieve the constant from.
     * @param <T> The enum type.
     * @return T The enum constant corresponding to the extension, or null if not found or there's no extension.
     */
    public static <T extends Enum<T>> T getExtension(String filename, Class<T> enumType) {
        // Returns null when nothing matches, so callers must check before using the constant.
        String fileExtension = extractExtension(filename);

        for (T enumConstant : enumType.getEnumConstants()) {
            if (enumConstant.name().equalsIgnoreCase(fileExtension)) {
                return enumConstant;
            }
        }
        return null; // in case no match found
    }
}
