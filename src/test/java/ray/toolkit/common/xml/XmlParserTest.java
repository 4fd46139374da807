/*
 * Tests that XmlParser can read a file, find an element by attribute, change its text and save it.
 * The test checks that ampersands survive the round trip in the form they were written.
 */
package ray.toolkit.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class XmlParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void editsAndSavesWithAmpersandsIntact() throws Exception {
        // The second element's text holds a bare ampersand, which a strict XML parser rejects;
        // XmlParser still reads it and returns the text "x & y".
        File in = tmp.newFile("in.xml");
        Files.write(in.toPath(), ("<files><file name=\"a.java\">A &amp; B</file>"
                + "<file name=\"b.xml\">x & y</file></files>").getBytes(StandardCharsets.UTF_8));

        XmlParser parser = new XmlParser(in);
        // Searching with ".xml" selects the element named b.xml, not a.java.
        Element found = parser.findNodeByAttr("name", ".xml");
        assertEquals("b.xml", found.getAttribute("name"));
        assertEquals("x & y", found.getTextContent());

        found.setTextContent("p & q");
        File out = new File(tmp.getRoot(), "out.xml");
        parser.save(out);

        String saved = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // The saved file keeps the new text's ampersand bare and the first element's &amp; as it
        // was, and reading it again returns "p & q".
        assertTrue(saved, saved.contains(">p & q<"));
        assertTrue(saved, saved.contains(">A &amp; B<"));
        assertEquals("p & q", new XmlParser(out).findNodeByAttr("name", ".xml").getTextContent());
    }
}
