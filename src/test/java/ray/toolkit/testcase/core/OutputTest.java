/*
 * Tests how Output turns the attributes of an output element into a match result and a display
 * text for a target object, mostly a Person.Err with code 101 and message "Not".
 * TestcaseResultElement is checked on success and error children, and Output1 is checked with no
 * conditions at all.
 */
package ray.toolkit.testcase.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import ray.toolkit.testcase.test.Person;

public class OutputTest {

    private static final Person.Err ERR = new Person.Err(101, "Not");

    private static Element element(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    private static Output from(String attrs, Object target) throws Exception {
        // Ampersands are escaped so that an expect string can use '&' between conditions and still
        // sit inside an XML attribute.
        Output output = new Output(null, element("<output " + attrs.replace("&", "&amp;") + "/>"));
        output.from(target);
        return output;
    }

    private static int match(String expect, Object target) throws Exception {
        return from("expect=\"" + expect + "\"", target).getMatchResult();
    }

    @Test
    public void expectGivesExpectedUnexpectedOrNotFound() throws Exception {
        // "a|b" lists alternatives, "*" accepts any value, and '&' requires every condition. A
        // property the target lacks, or a null target, gives NOT_FOUND, unless the expect text is
        // "null".
        assertEquals(Output.EXPECTED, match("code=100|101", ERR));
        assertEquals(Output.UNEXPECTED, match("code=102", ERR));
        assertEquals(Output.EXPECTED, match("code=*", ERR));
        assertEquals(Output.EXPECTED, match("code=101&message=Not", ERR));
        assertEquals(Output.UNEXPECTED, match("code=101&message=No", ERR));
        assertEquals(Output.NOT_FOUND, match("missing=1", ERR));
        assertEquals(Output.NOT_FOUND, match("code=101", null));
        assertEquals(Output.EXPECTED, match("null", null));

        // "list" accepts any List, including an empty one, and "list+" needs at least one element.
        assertEquals(Output.EXPECTED, match("list", Collections.emptyList()));
        assertEquals(Output.UNEXPECTED, match("list", ERR));
        assertEquals(Output.UNEXPECTED, match("list+", Collections.emptyList()));
        assertEquals(Output.EXPECTED, match("list+", Arrays.asList(ERR)));

        // "@" compares the target's string form, and simple-class compares the class's simple
        // name, which is "Err" for the nested class.
        assertEquals(Output.EXPECTED, match("@ok", "ok"));
        assertEquals(Output.UNEXPECTED, match("@ok", "no"));
        assertEquals(Output.EXPECTED, match("simple-class=Err", ERR));
        assertEquals(Output.UNEXPECTED, match("simple-class=Person", ERR));
    }

    @Test
    public void displayAndElseFormatTheResult() throws Exception {
        String attrs = "expect=\"code=101\" display=\"{code}: {message}\" else=\"bad {code}\"";
        // display is used when the expect matches and else when it does not, each with {name}
        // replaced by that property. {show-obj} gives the whole object. Text without braces is
        // returned as is, and an unknown placeholder yields the class's canonical name with a
        // fixed failure text.
        assertEquals("101: Not", from(attrs, ERR).getResultInText());
        assertEquals("bad 7", from(attrs, new Person.Err(7, "x")).getResultInText());
        assertEquals("ok", from("expect=\"@ok\" display=\"{show-obj}\"", "ok").getResultInText());
        assertEquals("done", from("expect=\"code=101\" display=\"done\"", ERR).getResultInText());
        assertEquals("[" + Person.Err.class.getCanonicalName() + "]应用[{nothing}]格式化失败",
                from("expect=\"code=101\" display=\"{nothing}\"", ERR).getResultInText());
    }

    @Test
    public void successAndErrorElementsCheckEveryCondition() throws Exception {
        Element e = element("<output><success expect=\"code=*&amp;message=Yes\"/>"
                + "<error expect=\"message=\"/></output>");
        // success needs message "Yes", so "Not" gives -1; error's empty "message=" matches an
        // empty message and gives 1.
        assertEquals(-1, new TestcaseResultElement(e, "success").match(ERR));
        assertEquals(1, new TestcaseResultElement(e, "error").match(new Person.Err(1, "")));

        // With no conditions, Output1 is unavailable until from() supplies a target, and the
        // result is then NO_MATCH.
        Output1 output = new Output1(null, element("<output/>"));
        assertFalse(output.isAvaliable());
        output.from(ERR);
        assertEquals(Output1.NO_MATCH, output.getMatchResult());
        assertTrue(output.isAvaliable());
    }
}
