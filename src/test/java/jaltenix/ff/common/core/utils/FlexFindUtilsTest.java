/*
 * Builds a small tree of empty files in a temporary folder before each test, then checks what the
 * File-based and Path-based finders return for it. Each result becomes a sorted set of paths
 * relative to the root, so the checks ignore the order in which a finder walks the tree. Both
 * finders are also given a plain file as their root, which must yield nothing.
 */
package jaltenix.ff.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FlexFindFilesUtils and FlexFindPathsUtils search a tree made here.
 */
class FlexFindUtilsTest
{
    @TempDir
    Path mDir;

    @BeforeEach
    void makeTree() throws Exception
    {
        // myapp.xml tells an exact-name match apart from an ending match, and lib/exe, a file
        // named exe with no dot, tells an extension match apart from a regex or ending match.
        for (String name : Arrays.asList("app.xml", "myapp.xml", "conf/app.xml", "conf/conf/run.exe", "lib/exe", "lib/a.exe"))
        {
            // Files.createFile makes no parent folders, so they are made first; for top-level
            // names the parent is the root itself, which createDirectories accepts because it
            // already exists.
            Files.createDirectories(mDir.resolve(name).getParent());
            Files.createFile(mDir.resolve(name));
        }
    }

    private Collection<String> relative(Collection<?> pFound)
    {
        Collection<String> names = new TreeSet<>();
        pFound.forEach(f -> names.add(mDir.relativize(f instanceof File ? ((File) f).toPath() : (Path) f).toString()));
        return names;
    }

    private static Collection<String> set(String... pNames)
    {
        return new TreeSet<>(Arrays.asList(pNames));
    }

    @Test
    void findFilesUtilsSearchesByNameExtensionAndFolder()
    {
        FlexFindFilesUtils find = new FlexFindFilesUtils(mDir.toFile());
        assertEquals(set("app.xml", "conf/app.xml"), relative(find.findFileWithName("app.xml")));
        assertEquals(set("conf/conf/run.exe", "lib/a.exe"), relative(find.findFileWithExtension("exe")));
        assertEquals(set("conf", "conf/conf"), relative(find.findDirectoryWithName("conf")));
        assertTrue(new FlexFindFilesUtils(mDir.resolve("app.xml").toFile()).findFileWithName("app.xml").isEmpty());
    }

    @Test
    void findPathsUtilsSearchesByNameEndingRegexAndFolder()
    {
        FlexFindPathsUtils find = new FlexFindPathsUtils(mDir);
        assertEquals(set("app.xml", "conf/app.xml"), relative(find.findFileWithName("app.xml")));
        assertEquals(set("app.xml", "conf/app.xml", "myapp.xml"), relative(find.findFilesEndingWith("app.xml")));
        assertEquals(set("conf/conf/run.exe", "lib/a.exe", "lib/exe"), relative(find.findFilesMatchingRegex(".*exe")));
        // The pattern exe alone finds nothing even though lib/exe is named exactly exe, so the
        // pattern must match more than the bare file name.
        assertTrue(find.findFilesMatchingRegex("exe").isEmpty());
        assertEquals(set("conf", "conf/conf"), relative(find.findDirectoryWithName("conf")));
        assertTrue(new FlexFindPathsUtils(mDir.resolve("app.xml")).findFileWithName("app.xml").isEmpty());
    }
}
