package jaltenix.ff.common.core.properties;

import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;

/**
 * Loads key=value lines from the file named by the loader's name. The file is read again only
 * when its modification time has changed.
 */
public class FlexPropertiesFileLoader extends FlexPropertiesLoader {
  private long mLastModified = -1;

  @Override
  protected PropertiesDataHolder checkAndLoad() {
    File file = new File(getName());
    long lastModified = file.lastModified();

    if (getPropertiesDataHolder() != null && lastModified == mLastModified) {
      return getPropertiesDataHolder();
    }

    PropertiesDataHolder data = new PropertiesDataHolder(FlexFileUtils.readAsMap(file));
    mLastModified = lastModified;
    return data;
  } // End of method checkAndLoad.
} // End of class FlexPropertiesFileLoader.
