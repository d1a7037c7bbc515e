package jaltenix.ff.common.core.utils;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Small helpers shared by the whole library.
 */
public class FlexCommonUtils {
    private static final String CLZ_NAM = FlexCommonUtils.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private FlexCommonUtils() {
    }

    /**
     * True for null and for text that is empty or only white space.
     */
    public static boolean isEmpty(String pValue) {
        return pValue == null || pValue.trim().isEmpty();
    }

    public static boolean isNotEmpty(String pValue) {
        return !isEmpty(pValue);
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    /**
     * Creates an instance of the named class through its no-argument constructor.
     */
    public static Object createInstance(String pClassName) {
        try {
            return Class.forName(pClassName).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new FlexRuntimeException("Unable to create an instance of " + pClassName, e);
        }
    }

    /**
     * Closes the given object if it is not null. A failure to close is logged, not thrown.
     */
    public static void close(Closeable pCloseable) {
        if (pCloseable != null) {
            try {
                pCloseable.close();
            } catch (IOException e) {
                LOG.logWarning("close", "Unable to close {0}", pCloseable, e);
            }
        }
    }

    public static void closeInputStream(InputStream pInputStream) {
        close(pInputStream);
    }

    public static void closeOutputStream(OutputStream pOutputStream) {
        close(pOutputStream);
    }

    /**
     * Prints the fields of the object, nested objects included.
     */
    public static String dump(Object pObject) {
        return new ObjectDumper(pObject).dump();
    }

    /**
     * Prints the fields of the object, nested objects included, leaving out fields of the given
     * names.
     */
    public static String dump(Object pObject, List<String> pOmitKeys) {
        return new ObjectDumper(pObject, pOmitKeys).dump();
    }
}
