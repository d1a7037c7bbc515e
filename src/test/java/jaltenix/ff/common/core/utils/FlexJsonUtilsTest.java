/*
 * Checks that JSON text and files parse into JSONObject, that key lookups succeed or fail with the
 * expected codes and messages, and that POJOs convert to and from JSON. Failures surface as
 * FlexCheckedException carrying a code, except in getJsonKey, which lets the library's
 * JSONException through.
 */
package jaltenix.ff.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.pojos.BasePOJO;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JSON from strings and files, keys, and POJOs (JSON from a response is in FlexRESTClientTest).
 */
class FlexJsonUtilsTest
{
    @TempDir
    Path mDir;

    /**
     * A caller's own POJO.
     */
    public static class Person extends BasePOJO
    {
        /**
         * These public fields, with no setters, are what the conversion fills and writes back; a
         * missing age stays at the int default of 0, as for the first list element below.
         */
        public String name;
        public int age;
    }

    @Test
    void parsesStringsAndFiles() throws Exception
    {
        assertEquals(2, FlexJsonUtils.getJSON("{\"a\":{\"b\":2}}").getJSONObject("a").getInt("b"));
        // The file content spans several lines with indentation, so reading from a file must cope
        // with more than a one-line string.
        File file = Files.write(mDir.resolve("x.json"), "{\n  \"k\": \"v\"\n}\n".getBytes()).toFile();
        assertEquals("v", FlexJsonUtils.getJSON(file).getString("k"));
        // Malformed text and a null string both end in the same parse-failure code rather than in
        // a raw library exception.
        for (String bad : new String[] { "{not json", null })
        {
            FlexCheckedException e = assertThrows(FlexCheckedException.class, () -> FlexJsonUtils.getJSON(bad));
            assertEquals("FDREST_00002_JSON_PARSE_FAIL", e.getCode());
        }
    }

    @Test
    void readsKeys() throws Exception
    {
        JSONObject json = FlexJsonUtils.getJSON("{\"n\":5,\"s\":\"t\",\"z\":null}");
        Integer n = FlexJsonUtils.getSafeJsonKey(json, "n");
        assertEquals(5, n);
        // A key that is absent and a key present with JSON null both count as missing, and the
        // message names the key.
        for (String key : new String[] { "missing", "z" })
        {
            FlexCheckedException e = assertThrows(FlexCheckedException.class, () -> FlexJsonUtils.getSafeJsonKey(json, key));
            assertEquals("FDREST_00003_MISSING_JSON_KEY", e.getCode());
            assertEquals("The expected json key " + key + " was not found.", e.getMessage());
        }
        String s = FlexJsonUtils.getJsonKey(json, "s");
        assertEquals("t", s);
        assertThrows(JSONException.class, () -> FlexJsonUtils.getJsonKey(json, "missing"));
    }

    @Test
    void convertsPojos() throws Exception
    {
        Person person = FlexJsonUtils.getPojoFromJSONString("{\"name\":\"Ann\",\"age\":40}", Person.class);
        assertEquals("Ann", person.name);
        assertEquals(40, person.age);
        List<Person> people = FlexJsonUtils.getPojoListFromJSONString("[{\"name\":\"A\"},{\"name\":\"B\",\"age\":2}]", Person.class);
        assertEquals(2, people.size());
        assertEquals("B", people.get(1).name);
        JSONObject written = new JSONObject(FlexJsonUtils.getJSONStringFromPojo(person));
        assertEquals("Ann", written.getString("name"));
        assertEquals(40, written.getInt("age"));
        // An unknown property fails the conversion, as does the JSON literal null, while an empty
        // array gives an empty list.
        assertThrows(FlexCheckedException.class, () -> FlexJsonUtils.getPojoFromJSONString("{\"other\":1}", Person.class));
        assertThrows(FlexCheckedException.class, () -> FlexJsonUtils.getPojoFromJSONString("null", Person.class));
        assertEquals(0, FlexJsonUtils.getPojoListFromJSONString("[]", Person.class).size());
    }
}
