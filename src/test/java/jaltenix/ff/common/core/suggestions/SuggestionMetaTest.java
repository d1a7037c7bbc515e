/*
 * Puts the two suggestion annotations on a field and a method of a nested class and reads them
 * back by reflection. Each getAnnotation result is used directly, so the test would fail with a
 * NullPointerException unless both annotations are kept at run time. The checks cover the values
 * set and the defaults of the members left unset.
 */
package jaltenix.ff.common.core.suggestions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The suggestion annotations can be read by reflection at run time.
 */
class SuggestionMetaTest
{
    static class Annotated
    {
        /**
         * deprecated and depAlternate are set and internalPublic is not, so the test expects its
         * default, false.
         */
        @SuggestionFieldMeta(description = "the host", deprecated = true, depAlternate = "url")
        String host;

        /**
         * The reverse of the field: internalPublic is set while deprecated and depAlternate keep
         * their defaults, false and the empty string.
         */
        @SuggestionMethodMeta(description = "connects", params = { "timeout" }, internalPublic = true)
        void connect(int pTimeout)
        {
        }
    }

    @Test
    void annotationsAreReadableAtRunTime() throws Exception
    {
        SuggestionFieldMeta field = Annotated.class.getDeclaredField("host").getAnnotation(SuggestionFieldMeta.class);
        assertEquals("the host", field.description());
        assertTrue(field.deprecated());
        assertEquals("url", field.depAlternate());
        assertFalse(field.internalPublic());

        // getDeclaredMethod needs the int.class parameter type to find connect by its exact
        // signature.
        SuggestionMethodMeta method = Annotated.class.getDeclaredMethod("connect", int.class)
                .getAnnotation(SuggestionMethodMeta.class);
        assertEquals("connects", method.description());
        assertArrayEquals(new String[] { "timeout" }, method.params());
        assertTrue(method.internalPublic());
        assertFalse(method.deprecated());
        assertEquals("", method.depAlternate());
    }
}
