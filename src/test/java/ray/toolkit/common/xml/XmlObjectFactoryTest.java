/*
 * Tests XmlObjectFactory.toObject, which fills a new instance's public fields from an XML stream
 * by matching attribute and child element names to field names. It converts text to each field's
 * type, including nested objects, arrays, lists and maps.
 */
package ray.toolkit.common.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class XmlObjectFactoryTest {

    public static class Server {
        public String host;
        public int port;
        public String title;
        public Owner owner;
        public int[] ports;
        public List<String> names;
        public Map<String, Integer> limits;
    }

    public static class Owner {
        public String name;
        public long id;
    }

    private static ByteArrayInputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void mapsADocumentFieldByField() {
        // Attributes fill host and port, element text fills title, and an element with attributes
        // becomes an Owner. The children of ports become an int[] whatever their tag, skipping the
        // comment. limits entries are keyed by their key attribute, and unknown elements are
        // ignored.
        Server s = new XmlObjectFactory().toObject(xml(
                "<server host=\"example.org\" port=\"8080\">"
                + "<title>Main</title>"
                + "<owner name=\"ray\" id=\"42\"/>"
                + "<ports><p>1</p><!-- skipped --><p>2</p><p>3</p></ports>"
                + "<names><n>a</n><n>b</n></names>"
                + "<limits><e key=\"max\">9</e><e key=\"min\">1</e></limits>"
                + "<unknown>ignored</unknown>"
                + "</server>"), Server.class);

        assertEquals("example.org", s.host);
        assertEquals(8080, s.port);
        assertEquals("Main", s.title);
        assertEquals("ray", s.owner.name);
        assertEquals(42L, s.owner.id);
        assertArrayEquals(new int[] {1, 2, 3}, s.ports);
        assertEquals(Arrays.asList("a", "b"), s.names);
        assertEquals(Integer.valueOf(9), s.limits.get("max"));
        assertEquals(Integer.valueOf(1), s.limits.get("min"));
    }

    @Test
    public void malformedStreamGivesNull() {
        // A stream with mismatched tags gives null rather than an exception.
        assertNull(new XmlObjectFactory().toObject(xml("<server><title>x</server>"), Server.class));
    }
}
