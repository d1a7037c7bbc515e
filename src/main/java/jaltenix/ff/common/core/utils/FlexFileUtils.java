package jaltenix.ff.common.core.utils;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexInvalidArgumentException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.SequenceInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.MimetypesFileTypeMap;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.AgeFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.io.input.BOMInputStream;

public class FlexFileUtils extends FlexFileBase {

    private static final String CLZ_NAM = FlexFileUtils.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * This is used only as the separator between lines written by write().
     */
    private static final String LINE_SEP = System.lineSeparator();

    /**
     * Private - all methods are static.
     */
    private FlexFileUtils() {
        super();
    }

    /**
     * Creates a directory.
     *
     * @param directory Directory to create
     * @throws RuntimeException if it fails to create directory.
     */
    public static void ensureDirectory(Path directory) {
        ensureDirectory(directory, true);
    }

    /**
     * Creates a directory.
     *
     * @param directory Directory to create
     * @throws RuntimeException if it fails to create directory.
     */
    public static void ensureDirectory(File directory) {
        ensureDirectory(directory.toPath(), true);
    }

    /**
     * Creates a directory.
     *
     * @param directory Directory to create
     * @param log       Whether to log or not
     * @throws RuntimeException if it fails to create directory.
     */
    public static void ensureDirectory(File directory, boolean log) {
        ensureDirectory(directory.toPath(), log);
    }

    /**
     * Creates a directory.
     *
     * @param directory Directory to create
     * @param log       Whether to log or not
     * @throws RuntimeException if it fails to create directory.
     */
    private static void ensureDirectory(Path directory, boolean log) {
        // A path that exists as a regular file passes this check untouched, so the caller gets no
        // error and no folder.
        if (!Files.exists(directory)) {
            if (log) {
                LOG.logFinest("ensureDirectory", "Creating " + directory);
            }
            try {
                // This also creates any missing parent folders.
                Files.createDirectories(directory);
            } catch (IOException pE) {
                throw new RuntimeException(directory + " does not exist and unable to create.");
            }
        }
    }

    public static void deleteDirectory(Path directory) {
        // A link is left in place and never walked, so the tree it points to is not touched. This
        // check comes before the existence check.
        if (FlexFileUtils.isSymbolicLink(directory)) {
            LOG.logInfo("deleteDirectory", "Symbolic link found, not deleting " + directory);
            return;
        }
        if (!Files.exists(directory)) {
            LOG.logFinest("deleteDirectory", "Directory does not exist - " + directory);
            return;
        }
        if (Files.isDirectory(directory)) {
            try {
                // walkFileTree visits files before calling postVisitDirectory for their folder, so
                // each folder is already empty when it is removed.
                Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {

                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                        FlexFileUtils.deleteFile(file);
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                        // deleteIfExists returns false if the folder vanished during the walk, and
                        // that is treated as a failure.
                        if (!Files.deleteIfExists(dir)) {
                            throw new FlexRuntimeException("Unable to delete directory: " + dir);
                        }
                        return FileVisitResult.CONTINUE;
                    }
                });
            } catch (IOException e) {
                throw new FlexRuntimeException("Failed to delete directory: " + directory, e);
            }
        } else {
            LOG.logInfo("deleteDirectory", directory + "is not directory.");
        }
    }

    /**
     * Delete Directory. If the directory does not exist, then this is a no-op.
     * If it exists, we will attempt to delete it.
     *
     * @param directory Directory to delete.
     * @throws RuntimeException if not able to delete
     */
    public static void deleteDirectory(File directory) {
        deleteDirectory(directory.toPath());
    }

    /**
     * Deletes a directory - even/especially if its not empty. If it fails to
     * remove it, we are going to let the state of the directory be; so no
     * exception will be thrown. Will eat any IOException or RuntimeException.
     */
    public static void deleteDirectorySafely(Path pDirectory) {
        final String methodName = "deleteDirectorySafely";
        LOG.logFinestEntering(methodName, pDirectory);
        try {
            FlexFileUtils.deleteDirectory(pDirectory);
        } catch (Exception ex) {
            LOG.logFinest(methodName, "Directory was unable to be deleted. Continuing anyway. " + ex.getMessage());
        }
        LOG.logFinestExiting(methodName);
    }

    /**
     * Deletes a directory - even/especially if its not empty. If it fails to
     * remove it, we are going to let the state of the directory be; so no
     * exception will be thrown. Will eat any IOException or RuntimeException.
     */
    public static void deleteDirectorySafely(File pDirectory) {
        deleteDirectorySafely(pDirectory.toPath());

    }

    /**
     * Delete a file. If file is a directory then throws exception. If it does
     * not exist or is not able to be deleted, then a FlexRuntimeException.
     *
     * @param file File to delete
     * @throws {@link RuntimeException}
     * @throws {@link FlexInvalidArgumentException} if file is a directory.
     */
    public static void deleteFile(Path file) {
        // A folder is rejected before any delete is attempted. Folders are removed only through
        // deleteDirectory. A link to a folder is not followed: the link itself is deleted.
        if (Files.isDirectory(file, LinkOption.NOFOLLOW_LINKS)) {
            throw new FlexInvalidArgumentException("file", file);
        }
        try {
            Files.delete(file);
        } catch (IOException pE) {
            throw new FlexRuntimeException("Unable to delete - " + file, pE);
        }
    }

    /**
     * Delete a file. If file is a directory then throws exception. If it does
     * not exist or is not able to be deleted, then a FlexRuntimeException.
     *
     * @param file File to delete
     * @throws {@link RuntimeException}
     * @throws {@link FlexInvalidArgumentException} if file is a directory.
     */
    public static void deleteFile(File file) {
        deleteFile(file.toPath());
    }

    /**
     * Delete a file. If file is a directory then throws exception. If it does
     * not exist or is not able to be deleted, then a warning is logged and no
     * exception is thrown.
     *
     * @param file File to delete
     * @throws {@link FlexInvalidArgumentException} if file is a directory.
     */
    public static void deleteFileSafely(Path file) {
        // This check sits outside the try block, so even this lenient variant throws for a folder.
        // deleteSafely routes folders elsewhere before calling here.
        if (Files.isDirectory(file)) {
            throw new FlexInvalidArgumentException("file", file);
        }
        try {
            Files.delete(file);
        } catch (Exception e) {
            LOG.logWarning("deleteFileSafely", "Ignoring exception while deleting file {0}. Error - {1}", file.toString(), e.getMessage());
        }
    }

    /**
     * Delete a file. If file is a directory then throws exception. If it does
     * not exist or is not able to be deleted, then a warning is logged and no
     * exception is thrown.
     *
     * @param file File to delete
     * @throws {@link FlexInvalidArgumentException} if file is a directory.
     */
    public static void deleteFileSafely(File file) {
        deleteFileSafely(file.toPath());
    }

    /**
     * Deletes a file or directory.
     *
     * @param fileOrDirectory file or directory to delete
     * @throws {@link RuntimeException} if unable to delete the file or
     *                                  directory.
     */
    public static void delete(Path fileOrDirectory) {
        if (Files.isDirectory(fileOrDirectory)) {
            deleteDirectory(fileOrDirectory);
        } else {
            deleteFile(fileOrDirectory);
        }
    }

    /**
     * Deletes a file or directory.
     *
     * @param fileOrDirectory file or directory to delete
     * @throws {@link RuntimeException} if unable to delete the file or
     *                                  directory.
     */
    public static void delete(File fileOrDirectory) {
        delete(fileOrDirectory.toPath());
    }

    /**
     * Deletes a file or directory. Does not fail if unable to.
     *
     * @param pFileOrDirectory file or directory to delete
     */
    public static void deleteSafely(Path pFileOrDirectory) {
        // Folders go to the recursive delete, and anything else, including a path that does not
        // exist, goes to the file delete, which only logs a warning when it fails.
        if (Files.isDirectory(pFileOrDirectory)) {
            deleteDirectorySafely(pFileOrDirectory);
        } else {
            deleteFileSafely(pFileOrDirectory);
        }
    }

    /**
     * Deletes a file or directory. Does not fail if unable to.
     *
     * @param pFileOrDirectory file or directory to delete
     */
    public static void deleteSafely(File pFileOrDirectory) {
        deleteSafely(pFileOrDirectory.toPath());
    }

    /**
     * Returns a list of files in a directory. Does not search recursively for
     * files. If directory is <code>null</code> or cannot be read then throws exception.
     *
     * @param directory Must be a directory. Must not be <code>null</code>.
     * @return list of files; never null.
     */
    public static File[] listFiles(File directory) {
        if (directory == null) {
            throw new FlexRuntimeException("listOlderFiles - directory was null. Please set it to a non-null value.");
        }
        // listFiles returns null when the path is not a folder or cannot be read. That case is
        // reported here and not passed on as null.
        File[] files = directory.listFiles();
        if (files == null) {
            throw new FlexRuntimeException("Unable to read directory - " + directory);
        }
        return files;
    }

    /**
     * Returns a list of files in a directory that are older than provided
     * timestamp. Does not search recursively for files. Uses the Apache Commons
     * <code>AgeFileFilter</code> class.
     *
     * @param directory Must be a directory. Must not be <code>null</code>.
     * @return list of files; never null.
     */
    public static File[] listFilesOlderThan(File directory, long timestamp) {
        return listOlderOrNewerFiles(directory, timestamp, true);
    }

    /**
     * Returns a list of files in a directory that are newer than provided
     * timestamp. Does not search recursively for files. Uses the Apache Commons
     * <code>AgeFileFilter</code> class.
     *
     * @param directory Must be a directory. Must not be <code>null</code>.
     * @return list of files; never null.
     */
    public static File[] listFilesNewerThan(File directory, long timestamp) {
        return listOlderOrNewerFiles(directory, timestamp, false);
    }

    private static File[] listOlderOrNewerFiles(File directory, long timestamp, boolean isOlder) {
        if (directory == null) {
            throw new FlexRuntimeException("listOlderFiles - directory was null. Please set it to a non-null value.");
        }
        // Both arguments go straight to AgeFileFilter: timestamp is the cutoff, and isOlder picks
        // whether files modified at or before it, or those after it, are accepted.
        FileFilter ageFilter = new AgeFileFilter(timestamp, isOlder);
        File[] files = directory.listFiles(ageFilter);
        if (files == null) {
            throw new FlexRuntimeException("Unable to read directory - " + directory);
        }
        return files;
    }

    /**
     * Returns a list of names in a directory. Does not search recursively for
     * files. Similar to File class list method.
     *
     * @param directory Must be a directory. Must not be <code>null</code>.
     * @return list of names; cannot be null
     */
    public static String[] list(File directory) {
        if (directory == null) {
            throw new FlexRuntimeException("listOlderFiles - directory was null. Please set it to a non-null value.");
        }
        String[] files = directory.list();
        if (files == null) {
            throw new FlexRuntimeException("Unable to read directory - " + directory);
        }
        return files;
    }

    /**
     * Copy a file from source to destination. Similar to <code>copyFile</code>
     * method in Apache Commons IO.
     *
     * @param srcFile  Source file.
     * @param destFile Destination file.
     * @throws {@link RuntimeException} if the copy fails.
     */
    public static void copyFile(Path srcFile, Path destFile) {
        try {
            // With no copy options, this fails if destFile already exists. The File overload below
            // behaves differently.
            Files.copy(srcFile, destFile);
            LOG.logFine("copyFile", "Copied File " + srcFile + " to " + destFile);
        } catch (IOException ioe) {
            throw new FlexRuntimeException("Exception during copy from " + srcFile + " to " + destFile, ioe);
        }
    }

    /**
     * Copy a file from source to destination using <code>copyFile</code>
     * method in Apache Commons IO.
     *
     * @param srcFile  Source file.
     * @param destFile Destination file.
     * @throws {@link RuntimeException} if the copy fails.
     */
    public static void copyFile(File srcFile, File destFile) {
        try {
            // The Commons IO copy overwrites an existing destination file.
            FileUtils.copyFile(srcFile, destFile);
            LOG.logFine("copyFile", "Copied File " + srcFile + " to " + destFile);
        } catch (IOException ioe) {
            throw new FlexRuntimeException("Exception during copy from " + srcFile + " to " + destFile, ioe);
        }
    }

    private static void close(Closeable c) {
        FlexCommonUtils.close(c);
    }

    /**
     * Recursively copies the contents from source directory to destination
     * directory. If destination directory does not exists, then this will
     * create one. Un-zipping is not in-scope for this method. If the directory
     * exists, it must be empty.
     *
     * @param srcDir  Source directory - must be directory and must exist.
     * @param destDir Destination directory - must be empty if it exists.
     */
    public static void copyDirectory(File srcDir, File destDir) {
        LOG.logInfo("copyDirectory", "Copy contents from " + srcDir + " to " + destDir);
        if (!srcDir.exists() || !srcDir.isDirectory()) {
            throw new FlexInvalidArgumentException("srcDir", srcDir);
        }
        if (destDir.exists() && !destDir.isDirectory()) {
            throw new FlexInvalidArgumentException("destDir", destDir);
        }
        // The folder is created first so that listing it cannot fail for a missing folder. The
        // empty check then applies to both new and existing destinations.
        ensureDirectory(destDir);
        File[] files = listFiles(destDir);
        if (files.length > 0) {
            throw new FlexRuntimeException(destDir + " must be empty for copy.");
        }
        try {
            FileUtils.copyDirectory(srcDir, destDir);
            LOG.logFine("copyDirectory", "Copied Directory " + srcDir + " to " + destDir);
        } catch (IOException ioe) {
            throw new FlexRuntimeException("Exception during copy from " + srcDir + " to " + destDir, ioe);
        }
    }

    /**
     * Rename method. This is simply a wrapper around <code>File.renameTo(destination)</code> method.
     *
     * @param from Current file
     * @param to   New File
     */
    public static void rename(File from, File to) {
        // renameTo reports failure only through its return value, and whether a move across file
        // systems works depends on the platform.
        boolean rename = from.renameTo(to);
        if (!rename) {
            throw new FlexRuntimeException("Rename from " + from + " to " + to + " failed.");
        }
    }

    /**
     * Read file into byte-array.
     */
    public static byte[] readBytesFromFile(File file) {
        // The whole file is held in memory.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
            IOUtils.copy(fi, output);
        } catch (Exception e) {
            throw new FlexRuntimeException("Exception reading file " + file, e);
        } finally {
            FlexCommonUtils.closeInputStream(fi);
        }
        return output.toByteArray();
    }

    /**
     * Writes the InputStream to a file.
     */
    public static void writeInputStreamToFile(Path resultsFile, InputStream inputStream) {
        try {
            // Only the output file is closed here. The input stream belongs to the caller and
            // stays open, which unZip relies on.
            try (OutputStream outputStream = Files.newOutputStream(resultsFile)) {
                IOUtils.copy(inputStream, outputStream);
            }
        } catch (IOException e) {
            throw new FlexRuntimeException("Exception writing to file " + resultsFile, e);
        }
    }

    /**
     * Writes the InputStream to a file.
     */
    public static void writeInputStreamToFile(File resultsFile, InputStream inputStream) {
        writeInputStreamToFile(resultsFile.toPath(), inputStream);
    }

    /**
     * Write bytes to file.
     */
    public static void writeBytesToFile(File file, byte[] pData) {
        OutputStream os = null;
        try {
            // The default open options create the file or truncate an existing one.
            os = new BufferedOutputStream(Files.newOutputStream(file.toPath()));
            os.write(pData);
        } catch (Exception e) {
            throw new FlexRuntimeException("Exception writing to file " + file, e);
        } finally {
            FlexCommonUtils.closeOutputStream(os);
        }
    }

    /**
     * Read lines from a text file. Will determine charset from BOM characters.
     * May contain sensitive information so do not log out the contents of the
     * file. Reads lines that end with either carriage return, line feed, or
     * carriage return line feed and removes that of the returned values.
     *
     * @param file File to read.
     * @return Never <code>null</code> - Contents of file will be returned
     * as a list of lines. The lines will follow the order of the
     * input file.
     * @throws {@link RuntimeException} all exceptions are caught and re-thrown as a runtime exception.
     */
    public static List<String> read(File file) {
        FileInputStream fi = null;
        List<String> data;
        try {
            fi = new FileInputStream(file);
            data = read(fi);
        } catch (IOException | FlexRuntimeException ioe) {
            throw new FlexRuntimeException("Exception reading file - " + file, ioe);
        } finally {
            close(fi);
        }
        return data;
    }

    /**
     * Read lines from a text InputStream. Will determine charset from BOM
     * characters. May contain sensitive information so do not log out the
     * contents of the file. Reads lines that end with either carriage return,
     * line feed, or carriage return line feed and removes that of the returned
     * values.
     *
     * @param is File to read.
     * @return Never <code>null</code> - Contents of stream will be returned as a
     * list of lines. The lines will follow the order of the input
     * stream.
     * @throws {@link RuntimeException} all exceptions are caught and re-thrown as a runtime exception.
     */
    public static List<String> read(InputStream is) {
        List<String> data = new ArrayList<>();
        BufferedReader bfr = null;
        try {
            // The listed marks are detected and skipped, so the mark never shows up as a character
            // at the start of the first line.
            BOMInputStream bomis = new BOMInputStream(is, ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE);
            String charsetName = bomis.getBOMCharsetName();
            // Input without a mark is always read as UTF-8, whatever the platform default is.
            Charset charset = charsetName != null ? Charset.forName(bomis.getBOMCharsetName()) : StandardCharsets.UTF_8;
            bfr = new BufferedReader(new InputStreamReader(bomis, charset));
            // readLine splits on "\r", "\n" or "\r\n" and strips the break. A final line without a
            // break is still returned, and an empty stream gives an empty list.
            for (String line = bfr.readLine(); line != null; line = bfr.readLine()) {
                data.add(line);
            }
        } catch (IOException ioe) {
            throw new FlexRuntimeException("Exception reading InputStream - " + is, ioe);
        } finally {
            // Closing the reader also closes the caller's stream.
            close(bfr);
        }
        return data;
    }

    /**
     * Convenience method to read the contents of a file as a single string. The
     * string returned is a concatenation of lines in the file - carriage or
     * line feed are not present in the string.
     *
     * @param file File to read
     * @return String with no special characters to be treated as one line.
     * @throws {@link RuntimeException} if any IOException occurs.
     */
    public static String readFileAsString(File file) {
        return listStringToString(read(file));
    }

    /**
     * Convenience method to read the contents of a InputStream as a single
     * string. The string returned is a concatenation of lines in the file -
     * carriage or line feed are not present in the string.
     *
     * @param is File to read
     * @return String with no special characters to be treated as one line.
     * @throws {@link RuntimeException} if any IOException occurs.
     */
    public static String readFileAsString(InputStream is) {
        return listStringToString(read(is));
    }

    /**
     * Helper method that creates a multi-line String out of lines in a list of
     * strings followed by LF character on every line.
     */
    private static String unixMultilineOf(List<String> lines) {
        StringBuilder contents = new StringBuilder();
        // Every line, the last one included, gets "\n". For example, "a\r\nb" is returned as
        // "a\nb\n", and an empty list gives "".
        for (String line : lines) {
            contents.append(line);
            contents.append("\n");
        }
        return contents.toString();
    }

    /**
     * <p>
     * Convenience method to read the contents of a file as a multi-line string.
     * Each line in the returned string will end with LF character.
     * </p>
     * <p>
     * Note: If the file to be read contains CRLF markers (carriage return line
     * feed), the the contents read will be returned as single string with LF
     * (line feeds) only.
     * </p>
     *
     * @param file File to read.
     * @return String with LF line feed.
     */
    public static String readFileAsMultiLineString(File file) {
        return unixMultilineOf(read(file));
    }

    /**
     * <p>
     * Convenience method to read the contents of a InputStream as a multi-line
     * string. Each line in the returned string will end with LF character.
     * </p>
     * <p>
     * Note: If the stream to be read contains CRLF markers (carriage return line
     * feed), the the contents read will be returned as single string with LF
     * (line feeds) only.
     * </p>
     *
     * @param is Stream to read.
     * @return String with LF line feed.
     */
    public static String readFileAsMultiLineString(InputStream is) {
        return unixMultilineOf(read(is));
    }

    /**
     * Convenience method that converts a list of strings to a single string.
     * <ul>
     * <li>However, this will end up removing <code>carriage
     * return</code> and <code>line feed</code> characters, if one is using List
     * definition from {@link #read(File)} or {@link #read(InputStream)}.
     * <li>This method does not ensure that the parameter <code>lines</code> does
     * not contain sensitive data - use at your own risk.
     * </ul>
     *
     * @param lines Lines to concatenate.
     * @return String never <code>null</code> (empty string is possible).
     */
    public static String listStringToString(List<String> lines) {
        StringBuilder contents = new StringBuilder();
        // Lines are joined with no separator, so a file holding "a" and "b" on two lines gives
        // "ab".
        for (String line : lines) {
            contents.append(line);
        }
        return contents.toString();
    }

    /**
     * Reads the contents of the file assuming that there is '=' separator token
     * denoting property name and its value that is on a single line. Text before
     * the first '=' is the property name and the rest is its value. Blank lines
     * and lines without '=' will be ignored.
     */
    public static Map<String, String> readAsMap(File file) {
        Map<String, String> m = new HashMap<>();
        List<String> data = read(file);
        for (String s : data) {
            if (FlexCommonUtils.isNotEmpty(s) && s.contains("=")) {
                // The limit of 2 splits only at the first '=', so "k=a=b" maps "k" to "a=b". Keys
                // and values are not trimmed, so "k = v" gives the key "k " and the value " v".
                String[] split = s.split("=", 2);
                // When a key appears more than once, the later line wins.
                m.put(split[0], split[1]);
            }
        }
        return m;
    }

    /**
     * Writes the data to file with Operating specific line-separation and
     * character encoding set to UTF-8. If file already exists then, this will
     * overwrite the contents. This does not add BOM markers in the file.
     *
     * @param file File to write to; will be created; must not be a directory.
     * @param data Data to write; must not be <code>null</code>.
     * @throws {@link RuntimeException} for any IOException.
     */
    public static void write(File file, List<String> data) {
        write(file, data, StandardCharsets.UTF_8);
    }

    /**
     * Writes the data to file with Operating specific line-separation and
     * specific character encoding. If file already exists then, this will
     * overwrite the contents. This does not add BOM markers in the file.
     *
     * @param file     File to write to; will be created; must not be a directory.
     * @param data     Data to write; must not be <code>null</code>.
     * @param pCharset The character encoding to use.
     */
    public static void write(File file, List<String> data, Charset pCharset) {
        FileOutputStream fo = null;
        OutputStreamWriter osw = null;
        BufferedWriter bfw = null;
        try {
            fo = new FileOutputStream(file);
            osw = new OutputStreamWriter(fo, pCharset);
            bfw = new BufferedWriter(osw);
            boolean firstLine = true;
            // The separator goes between lines, so the last line has no line break and an empty
            // list gives an empty file. LINE_SEP is the platform separator, for example "\r\n" on
            // Windows.
            for (String line : data) {
                if (!firstLine) {
                    bfw.write(LINE_SEP);
                }
                firstLine = false;
                bfw.write(line);
            }
        } catch (IOException ioe) {
            throw new FlexRuntimeException("Exception writing file - " + file, ioe);
        } finally {
            // The buffered writer is flushed and closed first so its pending characters reach the
            // encoder before the lower streams close. Closing them again afterwards adds nothing
            // when the writer's close has already succeeded.
            flushAndClose(bfw);
            close(osw);
            close(fo);
        }
    }

    /**
     * Takes a map and converts content to lines of property values.
     */
    public static void writeAsMap(File file, Map<String, String> map) {
        List<String> data = new ArrayList<>();
        // The file follows HashMap iteration order, not insertion order. A key that contains '='
        // will be split at that point when read back through readAsMap.
        for (String key : map.keySet()) {
            // A null value is written as the text "null".
            data.add(key + "=" + map.get(key));
        }
        write(file, data);
    }

    private static void flushAndClose(BufferedWriter bfw) {
        try {
            if (bfw != null) {
                bfw.flush();
            }
        } catch (IOException e) {
            LOG.logWarning("flushAndClose", "Exception during flush and close, ignore.", e);
        } finally {
            close(bfw);
        }
    }

    /**
     * Retrieves the list of files in a directory matching provided extension.
     * When specifying file extension, not providing the '.' (dot) prefix can
     * result in over-fetching of files. For example, if you specify "txt"
     * instead of ".txt", then files such as "romantic" will get selected
     * during retrieval.
     *
     * @param pDirectory Path of the directory to be scanned
     * @param pExtension Extension of the file, for instance ".txt" or ".xml".
     * @return List of files matching extension; if none, then an empty list and never null.
     */
    public static String[] getListOfFilesMatchingExt(final String pDirectory, final String pExtension) {
        ExtensionFileFilter fileFilter = new ExtensionFileFilter(pExtension);

        File folder = new File(pDirectory);
        String[] list = folder.list(fileFilter);
        // A missing or unreadable folder gives an empty array here instead of an error.
        if (list == null) {
            list = new String[0];
        }
        return list;
    }

    /**
     * Retrieves the list of files in a directory matching provided extension.
     * When specifying file extension, not providing the '.' (dot) prefix can
     * result in over-fetching of files. For example, if you specify "txt"
     * instead of ".txt", then files such as "romantic" will get selected
     * during retrieval.
     *
     * @param sourceFolder Directory to be scanned
     * @param pExtension   Extension of the file, for instance ".txt" or ".xml".
     * @return List of files matching extension; if none, then an empty list and never null.
     */
    public static File[] getListOfFilesMatchingExt(final File sourceFolder, final String pExtension) {
        ExtensionFileFilter extensionFilter = new ExtensionFileFilter(pExtension);
        File[] list = sourceFolder.listFiles(extensionFilter);
        if (list == null) {
            list = new File[0];
        }
        return list;
    }

    /**
     * Get List of files matching pattern, searching sub-directories recursively.
     *
     * @param sourceFolder Directory to be scanned
     * @param suffix       Suffix of the file.
     * @return List of files matching pattern; if none, then an empty list and never null.
     */
    public static Collection<File> getListOfFilesMatchingSuffix(final File sourceFolder, final String suffix) {
        IOFileFilter dirTrueFilter = TrueFileFilter.TRUE;
        IOCase sensitive = IOCase.SENSITIVE;
        IOFileFilter filter = new SuffixFileFilter(suffix, sensitive);
        // TrueFileFilter makes the search descend into every subfolder. Only files are returned;
        // folders never are.
        return FileUtils.listFiles(sourceFolder, filter, dirTrueFilter);
    }

    /**
     * Get List of files matching pattern, searching sub-directories recursively.
     *
     * @param sourceFolder Directory to be scanned
     * @param suffix       Suffix of the file. Matching is case-insensitive, so
     *                     either upper-case or lower case works.
     * @return List of files matching pattern; if none, then an empty list and never null.
     */
    public static Collection<File> getListOfFilesMatchingCaseInsensitiveSuffix(final File sourceFolder, final String suffix) {
        IOFileFilter dirTrueFilter = TrueFileFilter.TRUE;
        IOCase insensitive = IOCase.INSENSITIVE;
        IOFileFilter filter = new SuffixFileFilter(suffix, insensitive);
        return FileUtils.listFiles(sourceFolder, filter, dirTrueFilter);
    }

    /**
     * Get List of files matching pattern specified by the regex.
     *
     * @param sourceFolder Directory to be scanned
     * @param regex        Regular Expression (see {@link java.util.regex.Pattern}).
     * @return List of files matching pattern; if none, then an empty list and never null.
     */
    public static Collection<File> getListOfFilesMatchingRegex(final File sourceFolder, final String regex) {
        // RegexFileFilter tests the file name only, not its full path.
        IOFileFilter filter = new RegexFileFilter(regex);
        IOFileFilter dirTrueFilter = TrueFileFilter.TRUE;
        return FileUtils.listFiles(sourceFolder, filter, dirTrueFilter);
    }

    /**
     * Get List of files matching pattern specified by the wildCard expression.
     *
     * @param sourceFolder       Directory to be scanned
     * @param wildCardExpression Files matching wildcard string
     * @return List of files matching pattern; if none, then an empty list and never null.
     */
    public static Collection<File> getListOfFilesMatchingWildcard(final File sourceFolder, final String wildCardExpression) {
        IOFileFilter filter = new WildcardFileFilter(wildCardExpression);
        IOFileFilter dirTrueFilter = TrueFileFilter.TRUE;
        return FileUtils.listFiles(sourceFolder, filter, dirTrueFilter);
    }

    /**
     * Recursively adds all files and directories under dir to fileList.
     */
    private static void listAllFiles(File dir, List<File> fileList) {
        // Each folder is added before its contents, so a folder always comes before the files
        // inside it.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                fileList.add(file);
                if (file.isDirectory()) {
                    listAllFiles(file, fileList);
                }
            }
        }
    }

    /**
     * Zips the InputStreams keyed by filenames into memory and returns it as a
     * ByteArrayOutputStream.
     *
     * @param pInputStreams InputStreams keyed by filenames to be zipped.
     * @return Single ByteArrayOutputStream of all InputStreams zipped.
     * @throws IOException if reading a stream or writing the zip fails
     */
    public static ByteArrayOutputStream zipInputStreamsToOutputStream(Map<String, InputStream> pInputStreams) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (ZipOutputStream zipOut = new ZipOutputStream(byteArrayOutputStream)) {
            // Compress InputStreams
            for (Map.Entry<String, InputStream> zipEntry : pInputStreams.entrySet()) {
                String fileName = zipEntry.getKey();
                zipOut.putNextEntry(new ZipEntry(fileName));
                // Write generated InputStream in ZipEntry
                byte[] buffer = new byte[1024];
                int length;
                // The copy stops at the first read that returns 0 or -1.
                while ((length = zipEntry.getValue().read(buffer)) > 0) {
                    zipOut.write(buffer, 0, length);
                }
                zipOut.closeEntry();
            }
        }
        // This is returned only after the try block has closed zipOut. Closing writes the central
        // directory, and without it the bytes would not form a readable archive.
        return byteArrayOutputStream;
    }

    /**
     * Zips the InputStreams keyed by filenames into memory and returns it as a
     * ByteArrayInputStream.
     *
     * @param pInputStreams InputStreams keyed by filenames to be zipped.
     * @return Single ByteArrayInputStream of all InputStreams zipped.
     * @throws IOException if reading a stream or writing the zip fails
     */
    public static InputStream zipInputStreamsToInputStream(Map<String, InputStream> pInputStreams) throws IOException {
        ByteArrayOutputStream zipOutput = zipInputStreamsToOutputStream(pInputStreams);
        return new ByteArrayInputStream(zipOutput.toByteArray());
    }

    /**
     * Zips the contents of the input directory to the zip file name specified.
     *
     * @param pSourceDirectory Input directory.
     * @param pTargetFile      Target Zip file.
     * @return Returns the number of files zipped.
     * @throws FlexCheckedException if zipping fails
     */
    public static int zip(File pSourceDirectory, String pTargetFile) throws FlexCheckedException {
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        FileInputStream fis = null;
        List<File> files = new ArrayList<>();
        int fileCount = 0;
        try {
            fos = new FileOutputStream(pTargetFile);
            zos = new ZipOutputStream(fos);
            if (pSourceDirectory.isDirectory()) {
                // listAllFiles returns folders as well as files, parent before children. The loop
                // below skips the folders.
                listAllFiles(pSourceDirectory, files);
            } else {
                files.add(pSourceDirectory);
            }
            for (File file : files) {
                // Folders are only walked, never written as entries. An empty folder therefore
                // does not appear in the archive.
                if (!file.isDirectory()) { // we only zip files, not directories
                    String zipFilePath;
                    // This is an identity check. When a single file is zipped, it is the same
                    // object that was added to the list, so its entry is just the file name with
                    // no folder part.
                    if (file == pSourceDirectory) {
                        // Zipping a File.
                        zipFilePath = file.getName();
                    } else {
                        // This strips the canonical source folder plus one separator character to
                        // get the name relative to the source. For example, source /data/src and
                        // file /data/src/a/b.txt give "a/b.txt".
                        zipFilePath = file.getCanonicalPath().substring(pSourceDirectory.getCanonicalPath().length() + 1);
                    }
                    // Zip entry names use '/', so Windows separators are converted. Otherwise an
                    // entry would become a single file named "a\b.txt" on other systems.
                    zipFilePath = zipFilePath.replace("\\", "/");
                    ZipEntry zipentry = new ZipEntry(zipFilePath);
                    zos.putNextEntry(zipentry);
                    try {
                        fis = new FileInputStream(file);
                        IOUtils.copy(fis, zos);
                    } finally {
                        FlexFileUtils.close(fis);
                    }
                    fileCount++;
                }
            }
        } catch (Exception ex) {
            throw new FlexCheckedException("Error zipping file : " + pTargetFile, ex);
        } finally {
            try {
                if (zos != null) {
                    zos.closeEntry();
                    zos.finish();
                    FlexFileUtils.close(zos);
                }
                close(fis);
                close(fos);
            } catch (Exception ex) {
                throw new FlexCheckedException("Error zipping file in close : " + pTargetFile, ex);
            }
        }
        return fileCount;
    }

    /**
     * Unzips the contents of file to the output directory.
     *
     * @param pFileToUnzip  Zip file to unzip.
     * @param pOutputFolder Output directory to extract zip.
     * @throws FlexCheckedException if the file is not found or cannot be unzipped
     */
    public static void unZip(File pFileToUnzip, File pOutputFolder) throws FlexCheckedException {
        try {
            unZip(new FileInputStream(pFileToUnzip), pOutputFolder);
        } catch (FileNotFoundException e) {
            throw new FlexCheckedException("File " + pFileToUnzip + " not found.", e);
        }
    }

    /**
     * Unzips the contents of file to the output directory.
     *
     * @param pInputStream  InputStream to unzip.
     * @param pOutputFolder Output directory to extract zip.
     * @throws FlexCheckedException if the stream cannot be unzipped
     */
    public static void unZip(InputStream pInputStream, Path pOutputFolder) throws FlexCheckedException {
        unZip(pInputStream, pOutputFolder.toFile());
    }

    /**
     * Unzips the contents of InputStream to the output directory using Apache
     * commons compress. Entries whose path resolves outside of the output
     * directory are skipped with a warning.
     *
     * @param pInputStream  InputStream to unzip.
     * @param pOutputFolder Output directory to extract zip.
     * @throws FlexCheckedException if the stream cannot be unzipped
     */
    public static void unZip(InputStream pInputStream, File pOutputFolder) throws FlexCheckedException {
        final String methodName = "unZip";
        LOG.logFinestEntering(methodName, pInputStream, pOutputFolder);
        // The output folder is created before the first entry so that top-level files have
        // somewhere to go.
        ensureDirectory(pOutputFolder, true);
        ZipArchiveInputStream zais = null;
        try {
            ZipArchiveEntry nextEntry;
            try {
                zais = new ZipArchiveInputStream(pInputStream);
                // An empty or non-zip stream can give null here, and then nothing is extracted.
                nextEntry = zais.getNextEntry();
            } catch (IOException e) { // Unable to create zip input stream or read next entry.
                throw new FlexCheckedException("Unable to read entry.", e);
            }
            // This is resolved once, to the canonical form, so it can be compared with each
            // entry's canonical path. Comparing a raw path with a canonical one would reject
            // entries whenever the folder was given through a link or a relative path.
            String outputFilePath = pOutputFolder.getCanonicalPath();
            while (nextEntry != null) {
                File newFile = new File(pOutputFolder, nextEntry.getName());
                try {
                    String normalizedNewFilePath = newFile.getCanonicalPath();
                    // Path.startsWith(String) compares whole name elements, not characters. So an
                    // output folder "/out" does not match "/out2/x", but it does match "/out/x".
                    // The entry path is canonical at this point, so names holding ".." that climb
                    // out of the folder fail this test and are skipped.
                    if (!new File(normalizedNewFilePath).toPath().startsWith(outputFilePath)) {
                        // Skip entries outside of the output directory instead of failing the whole unzip.
                        LOG.logWarning(methodName, "Skipping writing file or folder {0} because it is not inside of output directory {1}", normalizedNewFilePath, outputFilePath);
                        nextEntry = zais.getNextEntry();
                        continue;
                    }
                    // Archives may list a file without listing its parent folders first, so the
                    // parent is created before every write. A folder entry is created again below;
                    // ensureDirectory does nothing if it already exists.
                    ensureDirectory(new File(newFile.getParent()), false);
                    if (!nextEntry.isDirectory()) {
                        // The archive stream ends reading at the end of the current entry, so this
                        // copies one entry only. writeInputStreamToFile closes only the output
                        // file, which leaves the archive open for getNextEntry.
                        writeInputStreamToFile(newFile, zais);
                    } else {
                        ensureDirectory(newFile, false);
                    }
                    nextEntry = zais.getNextEntry();
                } catch (IOException e) { // Thrown by write method or getNextEntry.
                    throw new FlexCheckedException("Unable to read entry.", e);
                }
            }
        } catch (IOException e) { // getCanonicalPath of output folder failed.
            throw new FlexCheckedException("Unable to locate output Folder.", e);
        } finally {
            close(zais);
        }
        LOG.logFinestExiting(methodName);
    }

    /**
     * Unzips a JAR file found in the input folder.
     *
     * @param pJarFile      Jar filename - this has a .jar extension but not path
     * @param pInputFolder  Input folder path where the jar can be found
     * @param pOutputFolder Output folder path
     * @throws FlexCheckedException if there are problems unzipping the file
     */
    public static void unZipJar(String pJarFile, String pInputFolder, String pOutputFolder) throws FlexCheckedException {
        // The jar name is resolved relative to pInputFolder.
        unZip(new File(pInputFolder, pJarFile), new File(pOutputFolder));
    }

    /**
     * Unzips a JAR file.
     *
     * @param pJarFileWithPath Jar filename including its path
     * @param pOutputFolder    Output folder path
     * @throws FlexCheckedException if there are problems unzipping the file
     */
    public static void unZipJar(String pJarFileWithPath, String pOutputFolder) throws FlexCheckedException {
        unZip(new File(pJarFileWithPath), new File(pOutputFolder));
    }

    /**
     * Zip up the directory and all of its contents recursively
     *
     * @param pNamePrefix The name to prefix the entries in the zip file. Pass
     *                    the empty string to leave the path unchanged.
     * @param pDirectory  A directory to zip up.
     * @param pZos        A ZipOutputStream to write the zipped files to.
     * @throws IOException if writing the zip fails
     */
    public static void zipDirectory(String pNamePrefix, File pDirectory, ZipOutputStream pZos) throws IOException {
        final String methodName = "zipDirectory";
        LOG.logFinestEntering(methodName, pNamePrefix, pDirectory, pZos);
        // Each folder adds its own trailing slash. For example, prefix "root" with a.txt and
        // sub/b.txt gives the entries "root/", "root/a.txt", "root/sub/" and "root/sub/b.txt".
        pNamePrefix = pNamePrefix + "/";
        // An entry name ending in '/' is a folder entry, so empty folders are kept in the archive.
        pZos.putNextEntry(new ZipEntry(pNamePrefix));
        pZos.closeEntry();
        File[] files = pDirectory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                zipDirectory(pNamePrefix + file.getName(), file, pZos);
            } else {
                zipFile(pNamePrefix, file, pZos);
            }
        }
        LOG.logFinestExiting(methodName);
    }

    /**
     * Zips up a file into an already opened zip file.
     *
     * @param pNamePrefix      The name to prefix the entries in the zip file. Pass
     *                         the empty string to leave the path unchanged.
     * @param pFile            The file to add to the zip file.
     * @param pZipOutputStream The output zip stream.
     * @throws IOException if writing the zip fails
     */
    public static void zipFile(String pNamePrefix, File pFile, ZipOutputStream pZipOutputStream) throws IOException {
        final String methodName = "zipFile";
        LOG.logFinestEntering(methodName, pNamePrefix, pFile, pZipOutputStream);
        // The prefix is used as it is, so it must already end in '/' for the file to land inside a
        // folder.
        pZipOutputStream.putNextEntry(new ZipEntry(pNamePrefix + pFile.getName()));
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(pFile);
            IOUtils.copy(fis, pZipOutputStream);
        } finally {
            FlexCommonUtils.close(fis);
        }
        pZipOutputStream.closeEntry();
        LOG.logFinestExiting(methodName);
    }

    /**
     * <p>
     * A Glob filter mechanism is used for filtering of files. It accommodates comma (,)
     * for separating expressions inside curly brackets, leading and trailing white-spaces, curly brackets ({})
     * for grouping sequence of characters, question mark (?) to indicate any one character, asterisk (*) to
     * indicate any sequence of characters, and escape ('\') for literal-matches.
     * <p>
     * Use NIO API FileSystems.getDefault().getPathMatcher("glob:" + pattern).
     * In case of java.walk, use the following to support glob pattern via DirectoryStream.
     *
     * <pre>
     * final Path dir = ...;
     * final PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
     *
     * try (final DirectoryStream<Path> newDirectoryStream = Files.newDirectoryStream(dir, "*.txt")) {
     *     for (final Path path : newDirectoryStream) {
     *         Path fileName = path.getFileName();
     *         if (matcher.matches(fileName)) {
     *             // handle file
     *         }
     *     }
     * } catch (IOException e) {
     *     // Failed to construct directory stream.
     * }
     * </pre>
     *
     *
     * <pre>
     * Acceptable Examples:
     *
     * Examples 1: “abc” => “abc”
     *
     * Example 2: “*.java” => “.*\.java” - any number of characters followed by '.java'.
     *
     * Example 3: “a??.java” => “a..\.java” - a followed by two characters followed by '.java'
     *
     * Example 4: “abc.{jsp,txt} => “abc\.(jsp|txt)” - abc followed by either jsp or txt.
     * </pre>
     *
     * @param glob Glob expression
     * @return Equivalent regular expression
     */
    public static String convertGlobToRegEx(String glob) {
        // Leading and trailing spaces are removed before conversion, so " *.txt " is treated as
        // "*.txt".
        glob = glob.trim();
        int strLen = glob.length();
        StringBuilder sb = new StringBuilder(strLen);

        boolean escaping = false;
        int inCurlies = 0;
        // The escaping flag carries a single backslash over to the next character. Every other
        // branch clears it once that character is handled.
        for (char currentChar : glob.toCharArray()) {
            switch (currentChar) {
                case '*':
                    if (escaping) {
                        sb.append("\\*");
                    } else {
                        sb.append(".*");
                    }
                    escaping = false;
                    break;
                case '?':
                    if (escaping) {
                        sb.append("\\?");
                    } else {
                        sb.append('.');
                    }
                    escaping = false;
                    break;
                // These are regex metacharacters that have no meaning in a glob, so they are
                // always escaped.
                case '.':
                case '(':
                case ')':
                case '+':
                case '@':
                case '%':
                case '$':
                case '^':
                case '|':
                    sb.append('\\');
                    sb.append(currentChar);
                    escaping = false;
                    break;
                // A backslash is held back until the next character arrives. A doubled backslash
                // gives a literal "\\\\" in the regex. A lone backslash at the very end of the
                // glob produces no output.
                case '\\':
                    if (escaping) {
                        sb.append("\\\\");
                        escaping = false;
                    } else {
                        escaping = true;
                    }
                    break;
                // inCurlies counts open groups so that ',' and '}' are treated as group syntax
                // only inside braces. For example, "abc.{jsp,txt}" gives "abc\.(jsp|txt)".
                case '{':
                    if (escaping) {
                        sb.append("\\{");
                    } else {
                        sb.append('(');
                        inCurlies++;
                    }
                    escaping = false;
                    break;
                // A '}' with no open group is passed through as a plain character.
                case '}':
                    if (inCurlies > 0 && !escaping) {
                        sb.append(')');
                        inCurlies--;
                    } else if (escaping) {
                        sb.append("\\}");
                    } else {
                        // Normal '}'.
                        sb.append("}");
                    }
                    escaping = false;
                    break;
                // Outside braces, or when escaped, the comma stays a literal character.
                case ',':
                    if (inCurlies > 0 && !escaping) {
                        sb.append('|');
                    } else if (escaping) {
                        sb.append("\\,");
                    } else {
                        sb.append(",");
                    }
                    escaping = false;
                    break;
                // Characters not listed above are copied as they are, including '[' and ']', which
                // the regex then reads as a character class. An escaped ordinary character loses
                // its backslash, so "\a" gives "a".
                default:
                    escaping = false;
                    sb.append(currentChar);
            }
        }
        // The regex is not anchored. Callers that use matches() get a whole-string match, while
        // find() would also accept partial matches.
        return sb.toString();
    }

    /**
     * Loads all the files and generates a hashcode.
     *
     * @param pDirToHash Directory to recursively load all the files
     * @return hex encoded SHA hash of the contents of all files
     * @throws FlexCheckedException if hashing fails
     */
    public static String calculateDirectoryHash(File pDirToHash) throws FlexCheckedException {
        final String methodName = "calculateDirectoryHash";
        LOG.logFinestEntering(methodName, pDirToHash);
        Vector<FileInputStream> fileStreams = new Vector<>();
        SequenceInputStream seqStream = null;
        String hashValue = null;
        try {
            // Every file under the folder is opened before hashing starts. The streams stay open
            // until the finally block, so the number of open files grows with the size of the
            // tree.
            collectInputStreams(pDirToHash, fileStreams, true);
            // The files are hashed as one stream of bytes in sorted order. File names, folder
            // layout and file boundaries are not part of the input. For example, "ab" + "c" and
            // "a" + "bc" produce the same hash when the order is unchanged.
            seqStream = new SequenceInputStream(fileStreams.elements());
            hashValue = hashInputStream(seqStream, pDirToHash.toString());
        } catch (FlexCheckedException fe) {
            throw fe;
        } catch (Exception ex) {
            throw new FlexCheckedException("Calculate hash failed for " + pDirToHash, ex);
        } finally {
            if (seqStream != null) {
                close(seqStream);
            }
            // All collected streams are closed here. This includes those the sequence stream has
            // not reached yet, for instance after a failure partway through.
            for (FileInputStream fis : fileStreams) {
                FlexCommonUtils.closeInputStream(fis);
            }
        }
        LOG.logFinestExiting(methodName, hashValue);
        return hashValue;
    }

    /**
     * Recursively opens an input stream for every file under dir, in file name order.
     */
    private static void collectInputStreams(File dir, List<FileInputStream> foundStreams, boolean includeHiddenFiles) throws FlexCheckedException {
        File[] fileList = dir.listFiles();
        if (fileList != null) {
            // OrderBy Filename so the order of input remains same.
            Arrays.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return f1.getName().compareTo(f2.getName());
                }

            });
            for (File f : fileList) {
                // When includeHiddenFiles is false, any name starting with '.' is skipped, and for
                // a folder that means its whole subtree. calculateDirectoryHash always passes
                // true.
                if (includeHiddenFiles || !f.getName().startsWith(".")) {
                    if (f.isDirectory()) {
                        collectInputStreams(f, foundStreams, includeHiddenFiles);
                    } else {
                        try {
                            foundStreams.add(new FileInputStream(f));
                        } catch (FileNotFoundException e) {
                            throw new FlexCheckedException(e.getMessage() + ": file should never not be found!");
                        }
                    }
                }
            }
        }
    }

    /**
     * Calculates the hash of a file's contents.
     *
     * @param pFile File to hash
     * @return hex encoded SHA hash
     * @throws FlexCheckedException if hashing fails
     */
    public static String calculateFileHash(File pFile) throws FlexCheckedException {
        final String methodName = "calculateFileHash";
        LOG.logFinestEntering(methodName, pFile);
        FileInputStream inputStream = null;
        String hashValue = null;
        try {
            inputStream = new FileInputStream(pFile);
            hashValue = hashInputStream(inputStream, pFile.getName());
        } catch (FlexCheckedException fe) {
            throw fe;
        } catch (Exception ex) {
            throw new FlexCheckedException("Calculate hash failed for " + pFile, ex);
        } finally {
            FlexCommonUtils.closeInputStream(inputStream);
        }
        LOG.logFinestExiting(methodName, hashValue);
        return hashValue;
    }

    /**
     * Reads the stream to its end and returns its SHA hash; the stream is closed.
     *
     * @param inputStream Stream to hash
     * @param pFileName   Name used in the error message
     * @return hex encoded SHA hash
     * @throws FlexCheckedException if hashing fails
     */
    public static String hashInputStream(InputStream inputStream, String pFileName) throws FlexCheckedException {
        DigestInputStream digestInputStream = null;
        String hashValue;
        try {
            // Create byte array to read data in chunks
            byte[] bytesBuffer = new byte[4096];
            // Read file data and update in message digest
            digestInputStream = new DigestInputStream(inputStream, MessageDigest.getInstance("SHA"));
            // The loop body is empty because DigestInputStream updates the digest on every read.
            // The loop only has to drain the stream to its end.
            while (digestInputStream.read(bytesBuffer) > -1) {
                // reading updates the digest
            }
            // Get the hash's bytes
            byte[] digest = digestInputStream.getMessageDigest().digest();
            hashValue = convertByteArrayToHexString(digest);
        } catch (Exception ex) {
            throw new FlexCheckedException("Calculate hash failed for " + pFileName, ex);
        } finally {
            // Closing the digest stream also closes the stream passed in, so callers must not
            // reuse it.
            FlexCommonUtils.close(digestInputStream);
        }
        return hashValue;
    }

    /**
     * Converts bytes to a lower-case hex string, two characters per byte.
     */
    public static String convertByteArrayToHexString(byte[] arrayBytes) {
        StringBuilder stringBuffer = new StringBuilder();
        for (byte arrayByte : arrayBytes) {
            // Adding 0x100 to the unsigned byte value always gives three hex digits (0x100 to
            // 0x1ff), and substring(1) drops the leading '1'. This keeps the leading zero on small
            // bytes. For example, byte 0x0a gives 10 + 256 = 266, which is "10a", and the result
            // is "0a". Byte -1 gives 255 + 256 = 511, which is "1ff", and the result is "ff". The
            // output is always two characters per byte.
            stringBuffer.append(Integer.toString((arrayByte & 0xff) + 0x100, 16).substring(1));
        }
        return stringBuffer.toString();
    }

    /**
     * Determine the content type (mime type) of a path/file. Any dynamically
     * added types will first override the types that come with the Java
     * runtime's MimetypesFileTypeMap. Besides the types provided in this
     * method, other types will be determined via the Java runtime. To just use
     * the Java runtime, use
     * {@link Files#probeContentType(java.nio.file.Path)}.
     *
     * @param pFileName File name
     * @return content type
     */
    public static String probeContentType(String pFileName) {
        // A new map is built on every call, so the added types take precedence over the runtime's
        // own table.
        MimetypesFileTypeMap fileTypeMap = new MimetypesFileTypeMap();
        fileTypeMap.addMimeTypes("application/pdf pdf");
        fileTypeMap.addMimeTypes("video/mp4 mp4");
        fileTypeMap.addMimeTypes("image/png png");
        fileTypeMap.addMimeTypes("image/jpeg jpeg");
        fileTypeMap.addMimeTypes("image/jpeg jpg");
        fileTypeMap.addMimeTypes("audio/mpeg mp3");
        fileTypeMap.addMimeTypes("text/csv csv");
        fileTypeMap.addMimeTypes("application/xml xml");
        // The lookup uses the text after the last '.'. Names with no known extension get the map's
        // default, "application/octet-stream".
        return fileTypeMap.getContentType(pFileName);
    }

    /**
     * Determine the content type (mime type) of a path.
     */
    public static String probeContentType(Path pFile) {
        return probeContentType(pFile.toString());
    }

    /**
     * Determine the content type (mime type) of a file from its name.
     */
    public static String probeContentType(File pFile) {
        return probeContentType(pFile.getName());
    }

    /**
     * Convert the provided file to a Base64-encoded string. The file is streamed
     * through the encoder in 8K chunks.
     *
     * @param pFile File to convert to Base64 encoded string, cannot be directory or null.
     * @return the Base64-encoded bytes as a String.
     * @throws {@link FlexRuntimeException} if the file cannot be read.
     */
    public static String convertFileToBase64String(Path pFile) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try (InputStream fileInputStream = Files.newInputStream(pFile);
             OutputStream base64OutputStream = Base64.getEncoder().wrap(outputStream)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                base64OutputStream.write(buffer, 0, bytesRead);
            }
            // Only closing the encoder writes the last group and its padding.
            base64OutputStream.close();
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            throw new FlexRuntimeException("Failed to stream and encode file: " + pFile, e);
        }
    }

    /**
     * Convert the provided file to a Base64-encoded string.
     *
     * @param pFile File to convert to Base64 encoded string, cannot be directory or null.
     * @return the Base64-encoded bytes as a String.
     * @throws {@link FlexRuntimeException} if the file cannot be read.
     */
    public static String convertFileToBase64String(File pFile) {
        // The whole file is read into memory before it is encoded.
        return Base64.getEncoder().encodeToString(FlexFileUtils.readBytesFromFile(pFile));
    }

    /**
     * Converts the provided encoded string to a byte array and writes the byte array to a file.
     *
     * @param pEncodedString the Base64 encoded string.
     * @param pFile          the file to write to.
     * @throws FlexCheckedException if decoding fails or the file cannot be written.
     */
    public static void convertBase64EncodedStringToFile(String pEncodedString, File pFile) throws FlexCheckedException {
        try {
            // The basic decoder rejects line breaks and other characters outside the alphabet. The
            // IllegalArgumentException it throws is wrapped below as a checked exception.
            byte[] decodedBytes = Base64.getDecoder().decode(pEncodedString);
            FlexFileUtils.writeBytesToFile(pFile, decodedBytes);
        } catch (Exception e) {
            throw new FlexCheckedException(e);
        }
    }

    /**
     * Converts the provided encoded string to a byte array and returns the
     * string value of the decoded byte array (as UTF-8).
     *
     * @param pEncodedString the Base64 encoded string.
     * @return a string that contains the decoded byte array information as
     * UTF-8 encoded string.
     * @throws {@link IllegalArgumentException} if the string is not valid Base64.
     */
    public static String convertBase64EncodedString(String pEncodedString) {
        // Decoding is outside the try block, so invalid input throws IllegalArgumentException to
        // the caller.
        byte[] decodedBytes = Base64.getDecoder().decode(pEncodedString);
        try {
            return new String(decodedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the extension for a file name: the text after the last '.'.
     * If a default extension is desired, use {@link #getExtensionFromFileName(String, String)}
     * <ul>
     * <li>pFileNamePath may be in formats such as:
     * <ul>
     * <li>C:\fakepath\20190708095949_test.pdf
     * <li>C:\My-pathway/foo2.pdf
     * <li>S:\mad-max\risky_stuff_was_made_here\notes99.pdf
     * <li>file:///C:/pathway/report6_2.pdf
     * <li>file:/home/me/cool_chart_a1.pNg
     * </ul>
     * </ul>
     *
     * @param pFileNamePath name of file to use for gathering the extension
     * @return extension the scanned extension from the File, or an empty string
     */
    public static String getExtensionFromFileName(String pFileNamePath) {
        final String methodName = "getExtensionFromFileName";
        LOG.logFinerEntering(methodName, pFileNamePath);
        String extension = getExtensionFromFileNameInternal(pFileNamePath);
        LOG.logFinerExiting(methodName, extension);
        return extension;
    }

    /**
     * Gets the extension for a file name: the text after the last '.'.
     * If no extension is found, then the default extension provided as the second parameter is returned.
     * <ul>
     * <li>pFileNamePath may be in formats such as:
     * <ul>
     * <li>C:\fakepath\20190708095949_test.pdf
     * <li>C:\My-pathway/foo2.pdf
     * <li>S:\mad-max\risky_stuff_was_made_here\notes99.pdf
     * <li>file:///C:/pathway/report6_2.pdf
     * <li>file:/home/me/cool_chart_a1.pNg
     * </ul>
     * </ul>
     *
     * @param pFileNamePath      name of file to use for gathering the extension
     * @param pDefaultExtension  the default extension of the file if no extension exists
     * @return extension the scanned extension from the File, or the default extension
     */
    public static String getExtensionFromFileName(String pFileNamePath, String pDefaultExtension) {
        final String methodName = "getExtensionFromFileName";
        LOG.logFinestEntering(methodName, pFileNamePath, pDefaultExtension);
        String extension = getExtensionFromFileNameInternal(pFileNamePath);
        // An empty extension, including one from a name ending in '.', is replaced by the default.
        if (FlexCommonUtils.isEmpty(extension)) {
            extension = pDefaultExtension;
        }
        LOG.logFinestExiting(methodName, extension);
        return extension;
    }

    /**
     * Internal method to gather the extension, without the ".", from a File name;
     * returns an empty string if there is none.
     */
    private static String getExtensionFromFileNameInternal(String pFileNamePath) {
        final String methodName = "getExtensionFromFileNameInternal";
        LOG.logFinestEntering(methodName, pFileNamePath);
        String extension = "";
        if (FlexCommonUtils.isNotEmpty(pFileNamePath)) {
            int lastDotIndex = pFileNamePath.lastIndexOf('.');
            if (lastDotIndex > -1) {
                // The extension is the text after the last '.', in its original case. For example,
                // "cool_chart_a1.pNg" gives "pNg", ".bashrc" gives "bashrc", "file." gives "", and
                // "/a.b/c" gives "b/c".
                extension = pFileNamePath.substring(lastDotIndex+1);
            }
        }
        LOG.logFinestExiting(methodName, extension);
        return extension;
    }

    /**
     * Returns the quoted full path to a file in a format that can be used
     * on the command line. Will enclose the path in single quotes on Linux
     * and double quotes on Windows.
     * @param pFile must not be null
     * @return Absolute path of file surrounded by quotes
     */
    public static String getQuotedFilePath(File pFile) {
        if (pFile == null) {
            throw new FlexRuntimeException("File is required");
        } else {
            // A non-Windows host is passed as true, which selects single-quote quoting.
            return getQuotedFilePath(pFile, !FlexCommonUtils.isWindows());
        }
    }

    /**
     * Returns the quoted full path to a file in a format that can be used
     * on the command line. Will enclose the path in single quotes on Linux
     * and double quotes on Windows.
     * @param pFile must not be null
     * @param overrideIsLinux - pass isLinux always instead of the FlexCommonUtil class being consulted.
     *                        This is to ensure testability and also allows other code paths to run differently
     *                        if desired.
     * @return Absolute path of file surrounded by quotes
     */
    static String getQuotedFilePath(File pFile, boolean overrideIsLinux) {
        // A relative file is resolved against the current working directory before quoting.
        String absolutePath = pFile.getAbsolutePath();
        // Inside single quotes, a quote is written as '"'"': this closes the quoted text, adds a
        // quote wrapped in double quotes, and reopens. For example, /tmp/a'b becomes
        // '/tmp/a'"'"'b'. On Windows, a double quote is prefixed with '^'.
        if (overrideIsLinux) {
            // protect against shell injection attacks by escaping single quotes in quoted strings
            return "'" + absolutePath.replace("'", "'\"'\"'") + "'";
        } else {
            // Can't use single quotes for Windows
            return "\"" + absolutePath.replace("\"", "^\"") + "\"";
        }
    }

    /**
     * <p>Returns a safe file name.
     *
     * <p>If the filename contains 1 or more of the following characters: <code>\ / : * ? " < > |</code>
     * They will automatically be replaced with a space. These particular characters
     * are restricted in windows and may result in hard to trace errors.
     *
     * @param pFileName not null
     * @return the safe file string name which can be used to save as filename.
     */
    public static String getSafeFileName(String pFileName) {
        return getSafeFileName(pFileName, " ");
    }

    /**
     * <p>Returns a safe file name.
     *
     * <p>If the filename contains 1 or more of the following characters: <code>\ / : * ? " < > |</code>
     * They will automatically be replaced with the provided string. These particular characters
     * are restricted in windows and may result in hard to trace errors.
     *
     * @param pFileName not null
     * @param pReplacement not null
     * @return the safe file string name which can be used to save as filename.
     */
    public static String getSafeFileName(String pFileName, String pReplacement) {
        // This is a character class, so each forbidden character is replaced on its own. For
        // example, "a<>b" becomes "a  b" with the default space.
        String illegalChars = "[\\\\/:*?\"<>|]";
        return pFileName.replaceAll(illegalChars, Matcher.quoteReplacement(pReplacement));
    }

}
