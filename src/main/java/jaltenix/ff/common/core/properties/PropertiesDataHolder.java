package jaltenix.ff.common.core.properties;

import java.util.Map;

/**
 * Holds the properties a loader has read.
 */
public class PropertiesDataHolder {
  private final Map<String, String> mData;

  public PropertiesDataHolder(Map<String, String> pData) {
    mData = pData;
  }

  public Map<String, String> getData() {
    return mData;
  }
}
