package jaltenix.ff.common.core.properties;

/**
 * Where a FlexPropertiesLoader reads its properties from.
 */
public enum PropertiesLoaderType {
  FILE,
  DATABASE
}
