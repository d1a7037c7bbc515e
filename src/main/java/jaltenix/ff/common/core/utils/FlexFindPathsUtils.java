/*
 * Searches a directory tree below a fixed base path and returns the paths that pass one test: a
 * file's last name element, the end of a file's full path string, a whole-path regex, or a
 * directory's last name element. Each public search stores its query in instance fields and clears
 * the shared accumulator mMatchingPaths. It then walks the tree recursively, and the tests read
 * those fields during the walk. Finally it hands the filled list to the caller and installs a
 * fresh one, so calls on one instance must not overlap.
 */
package jaltenix.ff.common.core.utils;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlexFindPathsUtils {
    private final Path mBaseFile;
    private Path mMatchPath;
    private String mMatchString;
    private Pattern mPattern = null;
    /**
     * Accumulator filled by the recursive walks; it is handed out as the result, so it is replaced
     * rather than reused afterwards.
     */
    private List<Path> mMatchingPaths = new ArrayList<>();
    /**
     * Tests the full path string, so ".xml" matches "/base/a/b.xml", and so does "a/b.xml".
     */
    private final Predicate<Path> endsWithMatch = (path -> path.toString()
            .endsWith(mMatchString));
    /**
     * Compares only the last name element, so a query with a separator such as "a/b.txt" has two
     * elements and never equals a single file name.
     */
    private final Predicate<Path> nameMatch = (path -> path.getFileName()
            .equals(mMatchPath));
    /**
     * matches() needs the regex to cover the whole path string, so ".*\\.xml" finds "/base/a.xml"
     * while "\\.xml" finds nothing.
     */
    private final Predicate<Path> regexMatch = (path -> {
        final Matcher m = mPattern.matcher(path.toString());
        return m.matches();
    });

    public FlexFindPathsUtils(final Path pFile) {
        mBaseFile = pFile;
    }

    public List<Path> findFileWithName(final String pMatchString) {
        mMatchPath = Paths.get(pMatchString);
        mMatchString = pMatchString;
        mMatchingPaths.clear();
        findRecursivelyFileName(mBaseFile);
        final List<Path> files = mMatchingPaths;
        // A fresh list, so the returned one is not cleared or extended by the next search.
        mMatchingPaths = new ArrayList<>();
        return files;
    }

    private void findRecursivelyFileName(final Path pPath) {
        findRecursively(pPath, nameMatch);
    }

    private boolean isMatchName(Path pPath) {
        return pPath.getFileName()
                .equals(mMatchPath);
    }

    public List<Path> findFilesEndingWith(final String pMatchString) {
        mMatchPath = Paths.get(pMatchString);
        mMatchString = pMatchString;
        mMatchingPaths.clear();
        findRecursivelyFilesEndingWith(mBaseFile);
        final List<Path> files = mMatchingPaths;
        mMatchingPaths = new ArrayList<>();
        return files;
    }

    private void findRecursivelyFilesEndingWith(final Path pPath) {
        findRecursively(pPath, endsWithMatch);
    }

    public List<Path> findFilesMatchingRegex(final String pPattern) {
        mPattern = Pattern.compile(pPattern);
        mMatchingPaths.clear();
        findRecursively(mBaseFile, regexMatch);
        final List<Path> files = mMatchingPaths;
        mMatchingPaths = new ArrayList<>();
        return files;
    }

    private void findRecursively(final Path pPath,
                                 final Predicate<Path> predicate) {
        // A base path that is not a directory yields an empty result.
        if (!Files.isDirectory(pPath)) {
            return;
        }
        try (final DirectoryStream<Path> firstLevelPaths = Files.newDirectoryStream(
                pPath)) {
            for (final Path firstLevelPath : firstLevelPaths) {
                // Files.isDirectory follows symbolic links by default, so linked directories are
                // descended too; only non-directory entries are tested.
                if (Files.isDirectory(firstLevelPath)) {
                    findRecursively(firstLevelPath, predicate);
                } else {
                    if (predicate.test(firstLevelPath)) {
                        mMatchingPaths.add(firstLevelPath);
                    }
                }
            }
        } catch (final IOException pE) {
            // Any listing failure aborts the whole search; the partial matches left in
            // mMatchingPaths are discarded by the next search's clear().
            throw new FlexRuntimeException("Unable to list folder " + pPath,
                                           pE);
        }
    }

    public List<Path> findDirectoryWithName(final String pMatchString) {
        mMatchPath = Paths.get(pMatchString);
        mMatchString = pMatchString;
        mMatchingPaths.clear();
        findRecursivelyDirectoryName(mBaseFile);
        final List<Path> files = mMatchingPaths;
        mMatchingPaths = new ArrayList<>();
        return files;
    }

    private void findRecursivelyDirectoryName(final Path pPath) {
        if (!Files.isDirectory(pPath)) {
            return;
        }
        try (final DirectoryStream<Path> firstLevelPaths = Files.newDirectoryStream(
                pPath)) {
            for (final Path firstLevelPath : firstLevelPaths) {
                if (Files.isDirectory(firstLevelPath)) {
                    // A matching directory is added before its contents are searched, so nested
                    // directories of the same name are all reported, each parent before its
                    // children; the base itself is never tested, and files are ignored.
                    if (isMatchName(firstLevelPath)) {
                        mMatchingPaths.add(firstLevelPath);
                    }
                    findRecursivelyDirectoryName(firstLevelPath);
                }
            }
        } catch (final IOException pE) {
            throw new FlexRuntimeException("Unable to list folder " + pPath,
                                           pE);
        }
    }
}
