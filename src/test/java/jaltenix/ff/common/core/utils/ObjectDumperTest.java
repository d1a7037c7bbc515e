package jaltenix.ff.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * FlexCommonUtils.dump prints fields and nested objects, shows cycles by ID, cuts arrays at
 * 100 and leaves out the omitted keys.
 */
class ObjectDumperTest
{
    static class Node
    {
        String name;
        int size;
        Node next;
        int[] values;

        Node(String pName, int pSize)
        {
            name = pName;
            size = pSize;
        }
    }

    @Test
    void dumpsFieldsNestedObjectsAndCycles()
    {
        Node first = new Node("first", 1);
        Node second = new Node("second", 2);
        first.next = second;
        second.next = first;
        String id = "(ID:" + System.identityHashCode(first) + ")";

        String dump = FlexCommonUtils.dump(first);

        assertTrue(dump.startsWith("Node" + id + "{name:first, size:1, next(ID:"), dump);
        assertTrue(dump.contains("{name:second, size:2, next" + id + ", values:null}"), dump);
        // the cycle back to the first node is shown by its ID only, not expanded again
        assertTrue(dump.endsWith("next" + id + ", values:null}, values:null}"), dump);
    }

    @Test
    void cutsArraysAtOneHundredAndOmitsKeys()
    {
        Node node = new Node("n", 3);
        node.values = new int[250];
        node.values[99] = 7;

        String dump = FlexCommonUtils.dump(node, Collections.singletonList("name"));

        assertFalse(dump.contains("name:"), dump);
        assertTrue(dump.contains("99:7, .....250 Total]"), dump);
        assertFalse(dump.contains("100:"), dump);
        assertEquals(":null", FlexCommonUtils.dump(null));
    }
}
