/*
 * Orders objects by the values of one or more no-argument methods named at construction, which are
 * looked up and called through reflection. compare asks compare0 about each name in turn and stops
 * at the first non-zero result, so later names only break ties. Methods that are found are cached
 * by name in mGetMethodMap and reused for every later comparison.
 */
package jaltenix.ff.common.core.utils;

import jaltenix.ff.common.core.exceptions.FlexInternalException;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class FlexGenericComparator<T> implements Comparator<T> {

    private final Map<String, Method> mGetMethodMap = new HashMap<>();
    private final String[] mGetMethodNames;

    public FlexGenericComparator(final String... pGetMethodNames) {
        mGetMethodNames = pGetMethodNames;
    }

    private Method _getMethod(final T pObject,
                              final String pGetMethodName) {
        // The cache key is the method name alone, so the Method found on the first object compared
        // is reused for objects of any class.
        Method getMethod = mGetMethodMap.get(pGetMethodName);
        if (getMethod == null) {
            try {
                getMethod = pObject.getClass()
                        .getMethod(pGetMethodName);
                getMethod.setAccessible(true);
                mGetMethodMap.put(pGetMethodName, getMethod);
            } catch (final Exception e) {
                final String msg = "Unable to find " + pGetMethodName + " on " + pObject.getClass();
                // A missing method or a failed lookup becomes a FlexInternalException that names
                // the method and the class.
                throw new FlexInternalException(msg, e);
            }
        }
        return getMethod;
    }

    private Object _getData(final Method pGetMethod,
                            final T pObject) {
        Object data = null;
        try {
            data = pGetMethod.invoke(pObject);
        } catch (final Exception e) {
            final String msg = "Exception invoking method - " + pGetMethod + " on " + pObject;
            throw new FlexInternalException(msg, e);
        }
        return data;
    }

    @Override
    public int compare(final T pO1,
                       final T pO2) {
        int result = 0;
        // With names "getLastName" and "getFirstName", two objects with equal last names are
        // ordered by first name; with no names, every pair compares as 0.
        for (final String getMethodName : mGetMethodNames) {
            result = compare0(getMethodName, pO1, pO2);
            if (0 != result) {
                break;
            }
        }
        return result;
    }

    private int compare0(final String pGetMethodName,
                         final T pO1,
                         final T pO2) {
        final Method getMethod1 = _getMethod(pO1, pGetMethodName);
        final Object object1 = _getData(getMethod1, pO1);
        final Method getMethod2 = _getMethod(pO2, pGetMethodName);
        final Object object2 = _getData(getMethod2, pO2);
        // null values sort before non-null values
        if (object1 == null && object2 != null) {
            return -1;
        } else if (object1 == null && object2 == null) {
            return 0;
        } else if (object1 != null && object2 == null) {
            return 1;
        } else {
            // Only object1 is checked; object2 is cast and passed to compareTo, which decides how
            // a value of another type is handled.
            if (object1 instanceof Comparable) {
                final Comparable comparable1 = (Comparable) object1;
                final Comparable comparable2 = (Comparable) object2;
                return comparable1.compareTo(comparable2);
            } else {
                final String msg = object1.getClass() + " object must implement Comparable for ReflectionComparator.";
                // Both values are non-null but not Comparable, so no order can be formed.
                throw new FlexInternalException(msg);
            }
        }
    }
}
