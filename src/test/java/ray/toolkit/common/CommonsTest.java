/*
 * Plain JUnit tests of the string, conversion, reflection and file helpers in Commons,
 * ReflectUtils and IOs, with no Android runtime involved. Each assertion pins one input to its
 * result, including the defaults and nulls returned for blank or unparseable input.
 */
package ray.toolkit.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parsesQueriesAndSplitsAndJoins() {
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("a", "1");
        expected.put("b", "");
        expected.put("d", "2");
        // Trace: "a=1" gives a→1, a bare "b" gives an empty value, "c=x=y" has two '=' and is
        // dropped, and repeated d keeps the last value, 2. Blank input returns null instead of an
        // empty map.
        assertEquals(expected, Commons.parseURLQueryParam("a=1&b&c=x=y&d=1&d=2"));
        assertNull(Commons.parseURLQueryParam(" "));

        // Each piece is trimmed and the empty piece after the trailing comma is dropped; a null
        // string gives null.
        assertArrayEquals(new String[] {"a", "b"}, Commons.trimSplit(" a , b ,", ","));
        assertNull(Commons.trimSplit(null, ","));

        // null items join as empty strings. A range end past the array is clamped, so 1..9 over
        // two items gives "b", and a start past the end gives "".
        assertEquals("a,,b", Commons.implode(",", new Object[] {"a", null, "b"}));
        assertEquals(",b", Commons.implode(",", new Object[] {null, "b"}));
        assertEquals("b", Commons.implode(",", new Object[] {"a", "b"}, 1, 9));
        assertEquals("", Commons.implode(",", new Object[] {"a"}, 3, 5));
        assertEquals("x-y", Commons.implode("-", Arrays.asList("x", "y")));
    }

    @Test
    public void conversionsFallBackToDefaults() {
        // Anything that is not an integer, such as "1.5" or null, gives the default. asBool reads
        // "true" and "false" ignoring case and returns the default for other text such as "yes" or
        // "1".
        assertEquals(12, Commons.asInt("12", 7));
        assertEquals(7, Commons.asInt("1.5", 7));
        assertEquals(7, Commons.asInt(null, 7));
        assertTrue(Commons.asBool("TRUE", false));
        assertFalse(Commons.asBool("false", true));
        assertTrue(Commons.asBool("yes", true));
        assertFalse(Commons.asBool("1", false));

        // An unparseable boxed Integer gives 0, not null, while an unsupported target type such as
        // Object gives null.
        assertEquals(3, ReflectUtils.strToBaseTypeObject(int.class, "3"));
        assertEquals(0, ReflectUtils.strToBaseTypeObject(Integer.class, "x"));
        assertEquals(2.5d, ReflectUtils.strToBaseTypeObject(double.class, "2.5"));
        assertEquals(Boolean.TRUE, ReflectUtils.strToBaseTypeObject(boolean.class, "true"));
        assertEquals("s", ReflectUtils.strToBaseTypeObject(String.class, "s"));
        assertNull(ReflectUtils.strToBaseTypeObject(Object.class, "s"));
    }

    @Test
    public void ignoreCaseStartWithTestsTheGivenPrefix() {
        // The prefix comes first and the text second; the comparison ignores case.
        assertTrue(Commons.ignoreCaseStartWith("ab", "ABc"));
        assertFalse(Commons.ignoreCaseStartWith("ab", "List"));
    }

    /**
     * Holds a private static final field next to an instance field, so copyObj must copy name
     * without trying to write the constant.
     */
    public static class Record {
        private static final long serialVersionUID = 1L;
        private String name;
    }

    @Test
    public void copyObjSkipsStaticConstants() {
        Record from = new Record();
        from.name = "r";
        Record to = new Record();
        ReflectUtils.copyObj(from, to);
        assertEquals("r", to.name);
    }

    /**
     * label exists only as a getter, and inner only as a field, so getValue has to find each by a
     * different route.
     */
    public static class Holder {
        private Inner inner = new Inner();
        public String getLabel() {
            return "from getter";
        }
    }

    public static class Inner {
        private int size = 8;
    }

    @Test
    public void getValueWalksPathsGettersListsAndAt() throws Exception {
        Holder h = new Holder();
        // Dotted paths walk fields. A plain name falls back to its getter, "getLabel()" calls the
        // method, and a List is entered through its element. An empty list gives the text "List is
        // empty", "@x" gives the target's string form, and a missing member gives null.
        assertEquals(8, ReflectUtils.getValue(h, "inner.size", true));
        assertEquals("from getter", ReflectUtils.getValue(h, "label", true));
        assertEquals("from getter", ReflectUtils.getValue(h, "getLabel()", false));
        assertEquals(8, ReflectUtils.getValue(Arrays.asList(h), "inner.size", true));
        assertEquals("List is empty", ReflectUtils.getValue(Collections.emptyList(), "x", true));
        assertEquals("5", ReflectUtils.getValue(5, "@x", true));
        assertNull(ReflectUtils.getValue(5, "x", true));
        assertNull(ReflectUtils.getValue(h, "inner.missing", true));
    }

    @Test
    public void appendCreatesTheFileAndAppends() throws Exception {
        // The parent folders sub/dir do not exist yet; append creates them and adds each text with
        // no separator, giving "onetwo".
        File f = new File(tmp.getRoot(), "sub/dir/log.txt");
        IOs.append(f, "one");
        IOs.append(f, "two");
        assertEquals("onetwo", IOs.readAsString(new FileInputStream(f)));
    }
}
