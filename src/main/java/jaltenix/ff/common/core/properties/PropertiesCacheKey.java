package jaltenix.ff.common.core.properties;

import java.util.Objects;

/**
 * Key of the loader cache: two keys are equal when both name and loader type are.
 */
class PropertiesCacheKey {
  private final String mName;
  private final PropertiesLoaderType mType;

  PropertiesCacheKey(String pName, PropertiesLoaderType pType) {
    mName = pName;
    mType = pType;
  }

  @Override
  public boolean equals(Object pOther) {
    if (!(pOther instanceof PropertiesCacheKey)) {
      return false;
    }
    PropertiesCacheKey other = (PropertiesCacheKey) pOther;
    return Objects.equals(mName, other.mName) && mType == other.mType;
  }

  @Override
  public int hashCode() {
    return Objects.hash(mName, mType);
  }
}
