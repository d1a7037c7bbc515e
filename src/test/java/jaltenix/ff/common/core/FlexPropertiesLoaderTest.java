package jaltenix.ff.common.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import jaltenix.ff.common.core.properties.FlexPropertiesLoader;
import jaltenix.ff.common.core.properties.PropertiesLoaderType;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Called from outside the properties package as a user would: the FILE loader reads its named
 * file, is shared per name and type, sees a changed file after forceReload and keeps its data
 * when a reload fails.
 */
class FlexPropertiesLoaderTest
{
    @TempDir
    Path mDir;

    @Test
    void fileLoaderReadsSharesAndReloads()
    {
        File file = mDir.resolve("app.properties").toFile();
        FlexFileUtils.write(file, Arrays.asList("host=example", "", "url=a=b"));

        FlexPropertiesLoader loader = FlexPropertiesLoader.getInstance(file.getPath(), PropertiesLoaderType.FILE);
        assertEquals("example", loader.getData().get("host"));
        assertEquals("a=b", loader.getData().get("url"));
        assertEquals(2, loader.getData().size());
        assertSame(loader, FlexPropertiesLoader.getInstance(file.getPath(), PropertiesLoaderType.FILE));
        assertNotSame(loader, FlexPropertiesLoader.getInstance(mDir.resolve("other").toString(), PropertiesLoaderType.FILE));

        FlexFileUtils.write(file, Collections.singletonList("host=changed"));
        file.setLastModified(file.lastModified() + 5000);
        // within the five minutes the loader keeps what it read
        assertEquals("example", loader.getData().get("host"));
        loader.forceReload();
        assertEquals("changed", loader.getData().get("host"));
        // a reload that fails keeps what was read before
        file.delete();
        loader.forceReload();
        assertEquals("changed", loader.getData().get("host"));
    }
}
