/*
 * Runs FlexFileUtils and FlexFileBase against real files under a JUnit temporary folder, which
 * JUnit creates fresh for each test and deletes afterwards. The file helper writes UTF-8 text and
 * creates missing parent folders, so each test builds its tree in a few lines. names and
 * zipEntries turn results into order-free name sets or name-to-text maps for comparison. The tests
 * cover deleting, including symbolic links and the logging of failed safe deletes, then listing,
 * copying, text and properties-style files, Base64, name matching, zipping, hashing, file names,
 * and owner-only permissions. The link and permission checks need a file system with symbolic
 * links and POSIX permissions.
 */
package jaltenix.ff.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexInvalidArgumentException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FlexFileUtils and FlexFileBase on files made in a temporary folder.
 */
class FlexFileUtilsTest
{
    @TempDir
    Path mDir;

    /**
     * Files.createDirectories does nothing when the folders already exist, so several files can
     * share a parent; the written Path is returned as a File.
     */
    private File file(String pName, String pText) throws Exception
    {
        Path path = mDir.resolve(pName);
        Files.createDirectories(path.getParent());
        return Files.write(path, pText.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    /**
     * A TreeSet sorts and drops duplicates, so comparisons ignore the order in which the utilities
     * return files.
     */
    private static Collection<String> names(Collection<File> pFiles)
    {
        Collection<String> names = new TreeSet<>();
        pFiles.forEach(f -> names.add(f.getName()));
        return names;
    }

    /**
     * Maps each entry name to its content as UTF-8 text, so directory entries show up with empty
     * text. The inner loop reads byte by byte until -1 marks the end of the current entry.
     */
    private static Map<String, String> zipEntries(InputStream pZip) throws Exception
    {
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(pZip))
        {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int b = zip.read(); b >= 0; b = zip.read())
                {
                    out.write(b);
                }
                entries.put(e.getName(), out.toString("UTF-8"));
            }
        }
        return entries;
    }

    @Test
    void foldersAndDeletes() throws Exception
    {
        File nested = mDir.resolve("a/b/c").toFile();
        FlexFileUtils.ensureDirectory(nested);
        assertTrue(nested.isDirectory());
        // Both the plain and the "Safely" file deletes reject a directory with
        // FlexInvalidArgumentException; the safe variant does not swallow this case.
        assertThrows(FlexInvalidArgumentException.class, () -> FlexFileUtils.deleteFile(nested));
        assertThrows(FlexInvalidArgumentException.class, () -> FlexFileUtils.deleteFileSafely(nested));

        // a link at the top is left alone; a link inside the tree is deleted, never followed
        File outside = file("outside/keep.txt", "keep");
        // This link sits at the top of the path handed to deleteDirectory and points outside the
        // tree.
        Path topLink = Files.createSymbolicLink(mDir.resolve("toplink"), outside.getParentFile().toPath());
        // Given the link itself, deleteDirectory leaves it in place.
        FlexFileUtils.deleteDirectory(topLink);
        assertTrue(Files.isSymbolicLink(topLink));
        file("tree/x.txt", "x");
        // This link inside the tree points at the same outside folder.
        Files.createSymbolicLink(mDir.resolve("tree/sub-link"), outside.getParentFile().toPath());
        FlexFileUtils.deleteDirectorySafely(mDir.resolve("tree").toFile());
        // NOFOLLOW_LINKS checks the path itself, so a dangling link would still count as existing.
        assertFalse(Files.exists(mDir.resolve("tree"), LinkOption.NOFOLLOW_LINKS));
        // The outside file survives, so the link inside the tree was removed without being
        // followed.
        assertTrue(outside.exists());
        file("tree2/sub/y.txt", "y");
        FlexFileUtils.deleteDirectory(mDir.resolve("tree2").toFile());
        assertFalse(mDir.resolve("tree2").toFile().exists());

        File plain = file("plain.txt", "p");
        // delete handles both a single file and, on the next call, the whole a/b/c folder tree.
        FlexFileUtils.delete(plain);
        assertFalse(plain.exists());
        FlexFileUtils.delete(mDir.resolve("a").toFile());
        assertFalse(mDir.resolve("a").toFile().exists());
        // plain was already deleted, and deleting a missing file throws FlexRuntimeException.
        assertThrows(FlexRuntimeException.class, () -> FlexFileUtils.deleteFile(plain));
        file("d/z.txt", "z");
        FlexFileUtils.deleteSafely(mDir.resolve("d").toFile());
        assertFalse(mDir.resolve("d").toFile().exists());

        // a failed safe delete is only logged, under its own method name
        List<LogRecord> records = new ArrayList<>();
        // Records are captured through a handler on the class's logger, which is removed in
        // finally so it does not stay on the shared logger.
        Logger logger = Logger.getLogger(FlexFileUtils.class.getName());
        Handler handler = new Handler()
        {
            public void publish(LogRecord pRecord) { records.add(pRecord); }
            public void flush() { }
            public void close() { }
        };
        logger.addHandler(handler);
        try
        {
            // plain no longer exists, so the delete fails, and deleteSafely must not throw.
            FlexFileUtils.deleteSafely(plain);
        }
        finally
        {
            logger.removeHandler(handler);
        }
        // The record comes from deleteFileSafely even though deleteSafely was called, and the
        // failing path is its first parameter.
        assertEquals("deleteFileSafely", records.get(0).getSourceMethodName());
        assertEquals(plain.toString(), records.get(0).getParameters()[0]);
    }

    @Test
    void listing() throws Exception
    {
        File old = file("list/old.txt", "o");
        File young = file("list/new.txt", "n");
        long now = System.currentTimeMillis();
        // An mtime one hour back puts old on the far side of the one-minute cutoff used below,
        // while young stays newer.
        assertTrue(old.setLastModified(now - 3_600_000));
        File folder = old.getParentFile();
        assertEquals(2, FlexFileUtils.listFiles(folder).length);
        assertEquals(new TreeSet<>(Arrays.asList("new.txt", "old.txt")), new TreeSet<>(Arrays.asList(FlexFileUtils.list(folder))));
        assertArrayEquals(new File[] { old }, FlexFileUtils.listFilesOlderThan(folder, now - 60_000));
        assertArrayEquals(new File[] { young }, FlexFileUtils.listFilesNewerThan(folder, now - 60_000));
        // A null folder raises FlexRuntimeException rather than a NullPointerException, and so
        // does a plain file where a folder is expected.
        assertThrows(FlexRuntimeException.class, () -> FlexFileUtils.listFiles(null));
        assertThrows(FlexRuntimeException.class, () -> FlexFileUtils.list(null));
        assertThrows(FlexRuntimeException.class, () -> FlexFileUtils.listFilesOlderThan(null, now));
        assertThrows(FlexRuntimeException.class, () -> FlexFileUtils.listFiles(young));
    }

    @Test
    void copyAndRename() throws Exception
    {
        File source = file("src/one.txt", "one");
        file("src/deep/two.txt", "two");
        FlexFileUtils.copyFile(source.toPath(), mDir.resolve("copy1.txt"));
        // The Path overload refuses to overwrite an existing target, while the File overload below
        // replaces copy2's "old".
        assertThrows(FlexRuntimeException.class, () -> FlexFileUtils.copyFile(source.toPath(), mDir.resolve("copy1.txt")));
        File copy2 = file("copy2.txt", "old");
        FlexFileUtils.copyFile(source, copy2);
        assertEquals("one", FlexFileUtils.readFileAsString(copy2));
        assertEquals("one", FlexFileUtils.readFileAsString(mDir.resolve("copy1.txt").toFile()));

        File destination = mDir.resolve("dest").toFile();
        // The copy is recursive, so deep/two.txt arrives; copying again onto the existing
        // destination throws, and a file as the source is rejected as an invalid argument.
        FlexFileUtils.copyDirectory(source.getParentFile(), destination);
        assertEquals("two", FlexFileUtils.readFileAsString(new File(destination, "deep/two.txt")));
        assertThrows(FlexRuntimeException.class, () -> FlexFileUtils.copyDirectory(source.getParentFile(), destination));
        assertThrows(FlexInvalidArgumentException.class, () -> FlexFileUtils.copyDirectory(source, destination));

        File renamed = mDir.resolve("renamed.txt").toFile();
        FlexFileUtils.rename(copy2, renamed);
        assertTrue(renamed.exists() && !copy2.exists());
        // copy2 no longer exists after the first rename, so a second rename throws.
        assertThrows(FlexRuntimeException.class, () -> FlexFileUtils.rename(copy2, renamed));
    }

    @Test
    void text() throws Exception
    {
        File bom = mDir.resolve("bom.txt").toFile();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // FF FE is the UTF-16LE byte order mark, which lets the reader pick the encoding; lines
        // split on both \r\n and \n.
        bytes.write(new byte[] { (byte) 0xFF, (byte) 0xFE });
        bytes.write("l\u00e9ne1\r\nline2\nline3".getBytes(StandardCharsets.UTF_16LE));
        FlexFileUtils.writeBytesToFile(bom, bytes.toByteArray());
        assertEquals(Arrays.asList("l\u00e9ne1", "line2", "line3"), FlexFileUtils.read(bom));
        // readFileAsString joins lines with nothing between them, while the multi-line form ends
        // every line, including the last, with \n.
        assertEquals("l\u00e9ne1line2line3", FlexFileUtils.readFileAsString(bom));
        assertEquals("l\u00e9ne1\nline2\nline3\n", FlexFileUtils.readFileAsMultiLineString(bom));
        assertEquals("ab", FlexFileUtils.listStringToString(Arrays.asList("a", "b")));

        File latin = mDir.resolve("latin.txt").toFile();
        // Lines are joined with the platform separator and no trailing one, and é is stored as a
        // single ISO-8859-1 byte, as the byte comparison shows.
        FlexFileUtils.write(latin, Arrays.asList("\u00e9", "b"), StandardCharsets.ISO_8859_1);
        assertArrayEquals(("\u00e9" + System.lineSeparator() + "b").getBytes(StandardCharsets.ISO_8859_1),
                FlexFileUtils.readBytesFromFile(latin));

        // The comment line, the empty and blank lines and "bare", which has no '=', are all
        // skipped; splitting at the first '=' keeps "a=b" as k's value.
        File map = file("map.properties", "# note\nk=a=b\n\n  \nbare\nx=1\n");
        Map<String, String> expected = new HashMap<>();
        expected.put("k", "a=b");
        expected.put("x", "1");
        assertEquals(expected, FlexFileUtils.readAsMap(map));
        File written = mDir.resolve("written.properties").toFile();
        FlexFileUtils.writeAsMap(written, expected);
        assertEquals(expected, FlexFileUtils.readAsMap(written));
    }

    @Test
    void bytesStreamsAndBase64() throws Exception
    {
        File data = mDir.resolve("data.bin").toFile();
        FlexFileUtils.writeBytesToFile(data, new byte[] { 0, 1, 2 });
        assertArrayEquals(new byte[] { 0, 1, 2 }, FlexFileUtils.readBytesFromFile(data));
        // "abcd" replaces the three earlier bytes; the single 'a' written next gives "YQ==", so
        // the file is truncated, not overwritten in place.
        FlexFileUtils.writeInputStreamToFile(data, new ByteArrayInputStream("abcd".getBytes(StandardCharsets.UTF_8)));
        assertEquals("YWJjZA==", FlexFileUtils.convertFileToBase64String(data.toPath()));
        assertEquals("YWJjZA==", FlexFileUtils.convertFileToBase64String(data));
        FlexFileUtils.writeInputStreamToFile(data.toPath(), new ByteArrayInputStream(new byte[] { 'a' }));
        assertEquals("YQ==", FlexFileUtils.convertFileToBase64String(data.toPath()));

        File decoded = mDir.resolve("decoded.txt").toFile();
        FlexFileUtils.convertBase64EncodedStringToFile("aGVsbG8=", decoded);
        assertEquals("hello", FlexFileUtils.readFileAsString(decoded));
        // Text that is not valid Base64 raises the checked FlexCheckedException.
        assertThrows(FlexCheckedException.class,
                () -> FlexFileUtils.convertBase64EncodedStringToFile("not base64!", decoded));
        // The string overload returns the decoded text instead of writing a file, and the
        // non-ASCII character comes back intact.
        assertEquals("h\u00e9", FlexFileUtils.convertBase64EncodedString("aMOp"));
    }

    @Test
    void matching() throws Exception
    {
        file("m/a.txt", "");
        file("m/b.TXT", "");
        file("m/c.xml", "");
        file("m/sub/d.txt", "");
        File folder = mDir.resolve("m").toFile();
        // The String overload returns bare names, does not descend into sub, and is
        // case-sensitive, so b.TXT is left out; a missing folder gives an empty array instead of
        // an exception.
        assertArrayEquals(new String[] { "a.txt" }, FlexFileUtils.getListOfFilesMatchingExt(folder.getPath(), ".txt"));
        assertEquals(0, FlexFileUtils.getListOfFilesMatchingExt(mDir.resolve("none").toString(), ".txt").length);
        // The File overload returns File objects in the same folder.
        assertArrayEquals(new File[] { new File(folder, "c.xml") }, FlexFileUtils.getListOfFilesMatchingExt(folder, ".xml"));
        // Suffix matching descends into sub and is case-sensitive; the next call differs only in
        // ignoring case, so b.TXT is included.
        assertEquals(new TreeSet<>(Arrays.asList("a.txt", "d.txt")), names(FlexFileUtils.getListOfFilesMatchingSuffix(folder, ".txt")));
        assertEquals(new TreeSet<>(Arrays.asList("a.txt", "b.TXT", "d.txt")),
                names(FlexFileUtils.getListOfFilesMatchingCaseInsensitiveSuffix(folder, ".txt")));
        // The regex is matched against file names in all subfolders, picking c.xml and d.txt.
        assertEquals(new TreeSet<>(Arrays.asList("c.xml", "d.txt")), names(FlexFileUtils.getListOfFilesMatchingRegex(folder, "[cd]\\..*")));
        // "?.t*" means one character, then ".t", then anything; it searches subfolders and is
        // case-sensitive, so b.TXT does not match.
        assertEquals(new TreeSet<>(Arrays.asList("a.txt", "d.txt")), names(FlexFileUtils.getListOfFilesMatchingWildcard(folder, "?.t*")));

        // Surrounding spaces are trimmed before conversion.
        assertEquals("abc", FlexFileUtils.convertGlobToRegEx(" abc "));
        assertEquals(".*\\.java", FlexFileUtils.convertGlobToRegEx("*.java"));
        // Each ? becomes one '.', and the literal dot is escaped.
        assertEquals("a..\\.java", FlexFileUtils.convertGlobToRegEx("a??.java"));
        // Braces become a group with commas turned into '|'.
        assertEquals("abc\\.(jsp|txt)", FlexFileUtils.convertGlobToRegEx("abc.{jsp,txt}"));
        // Escaped *, ?, { and } stay escaped, an escaped backslash stays a backslash pair, a
        // backslash before a plain 'a' is dropped, and a comma or '}' outside braces is kept
        // literally.
        assertEquals("\\*\\?\\{\\}\\\\a,}", FlexFileUtils.convertGlobToRegEx("\\*\\?\\{\\}\\\\\\a,}"));
        // an escaped comma clears the escape like every other character
        assertEquals("\\,.*", FlexFileUtils.convertGlobToRegEx("\\,*"));
        // Inside braces the escaped comma stays as literal text and does not split the
        // alternatives.
        assertEquals("(a\\,|b)", FlexFileUtils.convertGlobToRegEx("{a\\,,b}"));
    }

    @Test
    void zipAndUnzip() throws Exception
    {
        file("z/a.txt", "A");
        File b = file("z/sub/b.txt", "B");
        File folder = mDir.resolve("z").toFile();
        File zip = mDir.resolve("out/folder.zip").toFile();
        zip.getParentFile().mkdirs();
        // The count is 2 because only files are counted and written: the entries have no directory
        // entries and are named relative to the zipped folder.
        assertEquals(2, FlexFileUtils.zip(folder, zip.getPath()));
        Map<String, String> expected = new HashMap<>();
        expected.put("a.txt", "A");
        expected.put("sub/b.txt", "B");
        assertEquals(expected, zipEntries(Files.newInputStream(zip.toPath())));
        File single = mDir.resolve("out/single.zip").toFile();
        // A single file is stored under its bare name.
        assertEquals(1, FlexFileUtils.zip(b, single.getPath()));
        assertEquals(Collections.singletonMap("b.txt", "B"), zipEntries(Files.newInputStream(single.toPath())));

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(stream))
        {
            // zipDirectory, unlike zip, also writes directory entries ("root/" and "root/sub/")
            // under the given prefix; an empty prefix gives zipFile's entry a bare name. The
            // caller owns the ZipOutputStream, and closing it finishes the archive.
            FlexFileUtils.zipDirectory("root", folder, zos);
            FlexFileUtils.zipFile("", b, zos);
        }
        assertEquals(new TreeSet<>(Arrays.asList("root/", "root/a.txt", "root/sub/", "root/sub/b.txt", "b.txt")),
                new TreeSet<>(zipEntries(new ByteArrayInputStream(stream.toByteArray())).keySet()));

        Map<String, InputStream> streams = new LinkedHashMap<>();
        streams.put("x.txt", new ByteArrayInputStream("X".getBytes(StandardCharsets.UTF_8)));
        // The name climbing out of the target is zipped as given; unZip below must not write it
        // outside the target folder.
        streams.put("../evil.txt", new ByteArrayInputStream("E".getBytes(StandardCharsets.UTF_8)));
        byte[] inMemory = FlexFileUtils.zipInputStreamsToOutputStream(streams).toByteArray();
        assertEquals("X", zipEntries(new ByteArrayInputStream(inMemory)).get("x.txt"));
        // The first stream was already read to the end, so x.txt gets a fresh one; replacing a
        // LinkedHashMap key keeps its position.
        streams.put("x.txt", new ByteArrayInputStream("Y".getBytes(StandardCharsets.UTF_8)));
        assertEquals("Y", zipEntries(FlexFileUtils.zipInputStreamsToInputStream(streams)).get("x.txt"));

        Path unzipped = mDir.resolve("unzipped/inner");
        // unZip creates the missing unzipped/inner folders, and the "../evil.txt" entry must not
        // land in their parent.
        FlexFileUtils.unZip(new ByteArrayInputStream(inMemory), unzipped);
        assertEquals("X", FlexFileUtils.readFileAsString(unzipped.resolve("x.txt").toFile()));
        assertFalse(mDir.resolve("unzipped/evil.txt").toFile().exists());
        FlexFileUtils.unZip(zip, mDir.resolve("u1").toFile());
        assertEquals("B", FlexFileUtils.readFileAsString(mDir.resolve("u1/sub/b.txt").toFile()));
        // The three-argument form takes the archive's name and folder separately; the two-argument
        // form takes the full path.
        FlexFileUtils.unZipJar("folder.zip", zip.getParent(), mDir.resolve("u2").toString());
        FlexFileUtils.unZipJar(single.getPath(), mDir.resolve("u3").toString());
        assertEquals("A", FlexFileUtils.readFileAsString(mDir.resolve("u2/a.txt").toFile()));
        assertEquals("B", FlexFileUtils.readFileAsString(mDir.resolve("u3/b.txt").toFile()));
        // A missing archive raises the checked FlexCheckedException.
        assertThrows(FlexCheckedException.class,
                () -> FlexFileUtils.unZip(mDir.resolve("missing.zip").toFile(), mDir.resolve("u4").toFile()));
    }

    @Test
    void hashes() throws Exception
    {
        // The well-known SHA-1 of "abc", as lowercase hex.
        String abcSha1 = "a9993e364706816aba3e25717850c26c9cd0d89d";
        assertEquals(abcSha1, FlexFileUtils.calculateFileHash(file("h/a.txt", "abc")));
        file("h/sub/b.txt", "def");
        // The folder hash equals one digest over "abcdef", that is a.txt then sub/b.txt read in
        // that order, not a combination of per-file hashes.
        assertEquals(FlexFileUtils.hashInputStream(new ByteArrayInputStream("abcdef".getBytes(StandardCharsets.UTF_8)), "x"),
                FlexFileUtils.calculateDirectoryHash(mDir.resolve("h").toFile()));
        assertEquals(abcSha1, FlexFileUtils.hashInputStream(new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8)), "x"));
        // Each byte becomes two lowercase hex digits, keeping leading zeros, and -1 becomes ff.
        assertEquals("000aff", FlexFileUtils.convertByteArrayToHexString(new byte[] { 0, 10, -1 }));
        assertThrows(FlexCheckedException.class,
                () -> FlexFileUtils.calculateFileHash(mDir.resolve("missing").toFile()));
    }

    @Test
    void namesAndTypes()
    {
        // Types come from the extension alone: photo.jpg is never created, and a name without an
        // extension falls back to application/octet-stream.
        assertEquals("application/pdf", FlexFileUtils.probeContentType("report.pdf"));
        assertEquals("text/csv", FlexFileUtils.probeContentType(new File("/tmp/a.csv")));
        assertEquals("image/jpeg", FlexFileUtils.probeContentType(mDir.resolve("photo.jpg")));
        assertEquals("application/octet-stream", FlexFileUtils.probeContentType("noextension"));
        // The extension keeps its case, and the URL-style prefix and underscores do not matter.
        assertEquals("pNg", FlexFileUtils.getExtensionFromFileName("file:/home/me/cool_chart_a1.pNg"));
        assertEquals("", FlexFileUtils.getExtensionFromFileName("noextension"));
        // The default is used when nothing follows the dot, and backslash paths are split at their
        // last name as well.
        assertEquals("txt", FlexFileUtils.getExtensionFromFileName("file.", "txt"));
        assertEquals("pdf", FlexFileUtils.getExtensionFromFileName("C:\\fakepath\\a.pdf", "txt"));
        // The default wraps the path in single quotes and writes an embedded single quote as
        // '"'"', the usual POSIX shell form.
        assertEquals("'/tmp/a'\"'\"'b'", FlexFileUtils.getQuotedFilePath(new File("/tmp/a'b")));
        // With false the path goes in double quotes, and an embedded double quote is escaped with
        // a caret.
        assertEquals("\"/tmp/a^\"b\"", FlexFileUtils.getQuotedFilePath(new File("/tmp/a\"b"), false));
        assertThrows(FlexRuntimeException.class, () -> FlexFileUtils.getQuotedFilePath(null));
        // Each of <, > and : becomes a space by default, giving two spaces between a and b; the
        // two-argument form uses the given replacement for each character instead.
        assertEquals("a  b c", FlexFileUtils.getSafeFileName("a<>b:c"));
        assertEquals("a_b", FlexFileUtils.getSafeFileName("a|b", "_"));
        assertEquals("a$b$c", FlexFileUtils.getSafeFileName("a:b|c", "$"));
    }

    @Test
    void linksAndOwnerOnlyPermissions() throws Exception
    {
        File target = file("perm.txt", "p");
        Path link = Files.createSymbolicLink(mDir.resolve("link"), target.toPath());
        // Both the Path and the File overloads report the link, and both say no for its target.
        assertTrue(FlexFileBase.isSymbolicLink(link));
        assertTrue(FlexFileBase.isSymbolicLink(link.toFile()));
        assertFalse(FlexFileBase.isSymbolicLink(target.toPath()));
        assertFalse(FlexFileBase.isSymbolicLink(target));
        FlexFileBase.setOwnerOnlyFilePermissions(target);
        // Owner-only permissions on this plain file give the owner read, write and execute, and
        // nothing to group or others.
        assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(target.toPath())));
        // The owner can still open the file for writing after the change.
        assertDoesNotThrow(() -> new FileOutputStream(target).close());
    }
}
