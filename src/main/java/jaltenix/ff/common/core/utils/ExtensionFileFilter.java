package jaltenix.ff.common.core.utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that end with the given extension, for instance ".txt".
 */
public class ExtensionFileFilter implements FilenameFilter {
    private final String mExtension;

    public ExtensionFileFilter(String pExtension) {
        mExtension = pExtension;
    }

    @Override
    public boolean accept(File pDirectory, String pName) {
        return pName.endsWith(mExtension);
    }
}
