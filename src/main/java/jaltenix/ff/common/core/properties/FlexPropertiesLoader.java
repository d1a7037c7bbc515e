package jaltenix.ff.common.core.properties;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties loader to load properties from file, DB and so on.
 */
public abstract class FlexPropertiesLoader {
  private static final String CLZ_NAM = FlexPropertiesLoader.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  private static final long FIVE_MINS = 5 * 60 * 1000; // In Milliseconds
  private static final Map<PropertiesCacheKey, FlexPropertiesLoader> sLoaderInstances = new HashMap<PropertiesCacheKey, FlexPropertiesLoader>();

  private String mName;
  private long mLastCheckedOn = -1;
  private PropertiesDataHolder mData;

  /**
   * Constructor to ensure instance of this class is created only in getInstance
   * method.
   */
  protected FlexPropertiesLoader() {
  } // End of constructor

  /**
   * Returns the one shared loader for this name and loader type, creating it on first use.
   * DATABASE builds its class by name through reflection. Every other type gets the file loader.
   * The method is synchronized so two callers cannot create two loaders for the same key.
   */
  public static synchronized FlexPropertiesLoader getInstance(String pName,
    PropertiesLoaderType pPropertiesLoaderType) {
    PropertiesCacheKey key = new PropertiesCacheKey(pName, pPropertiesLoaderType);
    FlexPropertiesLoader loader = sLoaderInstances.get(key);

    if (null == loader) {
      String loaderClazzName = FlexPropertiesFileLoader.class.getName();

      if (pPropertiesLoaderType.equals(PropertiesLoaderType.DATABASE)) {
        loaderClazzName = "jaltenix.core.services.services.DBPropertiesLoader";
      }

      loader = (FlexPropertiesLoader) FlexCommonUtils.createInstance(loaderClazzName);
      loader.mName = pName;
      sLoaderInstances.put(key, loader);
    } // End of if instance is null.

    return loader;
  } // End of method getInstance.

  protected abstract PropertiesDataHolder checkAndLoad();

  protected PropertiesDataHolder getPropertiesDataHolder() {
    return mData;
  }

  protected String getName() {
    return mName;
  }

  /**
   * True when no load has happened yet or after a forceReload (mLastCheckedOn is -1). Also true
   * once at least 300000 ms (five minutes) have passed since the last attempt.
   */
  private boolean checkTimerExpired() {
    boolean retVal = false;

    if (mLastCheckedOn < 0) {
      retVal = true;
    } else {
      long elapsedTime = System.currentTimeMillis() - mLastCheckedOn;

      if (elapsedTime >= FIVE_MINS) {
        retVal = true;
      }
    }

    return retVal;
  } // End of method checkTimerExpired.

  /**
   * Forces system to reload the config.
   */
  public synchronized void forceReload() {
    // Does not load here. The next getData call sees -1 and reloads.
    mLastCheckedOn = -1;
  } // End of method forceReload.

  public synchronized Map<String, String> getData() {
    if (checkTimerExpired()) {
      internalLoad();
    } // End of if timer expired

    Map<String, String> propertiesData = null;

    if (null != mData) {
      propertiesData = mData.getData();
    }

    return propertiesData;
  } // End of method getData.

  private void internalLoad() {
    final String methodName = "internalLoad";

    // The time is stamped before loading. A failing load is therefore not retried on every call,
    // only after the next five minutes.
    mLastCheckedOn = System.currentTimeMillis();

    PropertiesDataHolder data = mData;

    try {
      data = checkAndLoad();
    } catch (Exception e) {
      LOG.logWarning(methodName, "Properties load failure.", e);
    } // End of catch block.

    // When the load fails, the data loaded earlier is kept.
    mData = data;
  } // End of method internalLoad.
} // End of class FlexPropertiesLoader.
