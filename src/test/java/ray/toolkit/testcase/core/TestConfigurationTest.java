/*
 * Tests TestConfiguration, which reads a config XML of test units and testcases, binds a Task
 * object and runs a unit's cases on it. Recorder logs each call, so a run's list shows which cases
 * ran and in what order. The tests cover unit ordering by the sequence attribute, case filtering
 * with includes and excludes, rejection of bad configs, dependencies between cases, and do-first
 * and do-last hooks.
 */
package ray.toolkit.testcase.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ray.toolkit.testcase.ConfigParseException;

public class TestConfigurationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * As the runs below show, a unit's name picks the method (unit "a" calls a(), unit "echo"
     * calls echo), and each case's args are passed to it.
     */
    public static class Recorder implements Task {
        final List<String> calls = new ArrayList<String>();

        public void a() {
            calls.add("a");
        }

        public void b() {
            calls.add("b");
        }

        public void echo(String text) {
            calls.add(text);
        }

        @Override
        public void doFirst(TestUnit tu, Testcase tc, String... param) {
            calls.add("first " + tc.getName() + " " + Arrays.toString(param));
        }

        @Override
        public void doLast(TestUnit tu, Testcase tc, String... param) {
            calls.add("last " + tc.getName() + " " + Arrays.toString(param));
        }
    }

    /**
     * Wraps the body in a config root and writes it to a fresh temporary file before reading.
     */
    private TestConfiguration read(String body) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), ("<config>" + body + "</config>").getBytes(StandardCharsets.UTF_8));
        return TestConfiguration.read(file);
    }

    /**
     * Builds three cases, one, two and three, each passing its own name, so the recorded list
     * names exactly the cases that ran.
     */
    private static String echoCases(String unitAttrs) {
        StringBuilder xml = new StringBuilder("<testunit name=\"echo\" " + unitAttrs + ">");
        for (String name : new String[] {"one", "two", "three"}) {
            xml.append("<testcase name=\"" + name + "\"><input><arg>" + name + "</arg></input></testcase>");
        }
        return xml.append("</testunit>").toString();
    }

    /**
     * A new Recorder is bound before each run, so the list holds only that run's calls.
     */
    private static List<String> run(TestConfiguration configuration, String unit) throws Exception {
        Recorder recorder = new Recorder();
        configuration.bind(recorder);
        configuration.find(unit).execute();
        return recorder.calls;
    }

    @Test
    public void unitsFollowSequenceWithUnlistedLast() throws Exception {
        File file = tmp.newFile();
        // The sequence names are trimmed and run first in the listed order, and unlisted units
        // follow in document order: b, a, then c, d.
        Files.write(file.toPath(), ("<config sequence=\" b , a \"><testunit name=\"a\"/><testunit name=\"c\"/>"
                + "<testunit name=\"d\"/><testunit name=\"b\"/></config>").getBytes(StandardCharsets.UTF_8));
        List<String> names = new ArrayList<String>();
        for (TestUnit unit : TestConfiguration.read(file).getTestUnits()) {
            names.add(unit.getName());
        }
        assertEquals(Arrays.asList("b", "a", "c", "d"), names);
    }

    @Test
    public void includesAndExcludesFilterCases() throws Exception {
        assertEquals(Arrays.asList("one", "two", "three"), run(read(echoCases("")), "echo"));
        // includes keeps only the listed cases (spaces trimmed) and excludes drops the listed
        // ones; both give one, three.
        assertEquals(Arrays.asList("one", "three"), run(read(echoCases("includes=\"one, three\"")), "echo"));
        assertEquals(Arrays.asList("one", "three"), run(read(echoCases("excludes=\"two\"")), "echo"));
    }

    @Test
    public void badConfigsFailToRead() throws Exception {
        // These are rejected in turn: a duplicate unit name, a duplicate case name within a unit,
        // an unsupported arg type, and a dependency on a case that does not exist.
        String[] bad = {
            "<testunit name=\"a\"/><testunit name=\"a\"/>",
            "<testunit name=\"a\"><testcase name=\"x\"/><testcase name=\"x\"/></testunit>",
            "<testunit name=\"a\"><testcase name=\"x\"><input><arg type=\"date\">1</arg></input></testcase></testunit>",
            "<testunit name=\"a\"><testcase name=\"x\" depend=\"@a.nothing\"/></testunit>",
        };
        for (String body : bad) {
            try {
                read(body);
                fail(body);
            } catch (ConfigParseException expected) {
            }
        }
        try {
            // A missing file also fails with ConfigParseException, and its message names the file.
            TestConfiguration.read(new File(tmp.getRoot(), "missing.xml"));
            fail();
        } catch (ConfigParseException expected) {
            assertTrue(expected.getMessage().contains("missing.xml"));
        }
    }

    @Test
    public void dependencyRunsFirstThenTheCase() throws Exception {
        // "@a.x" names case x of unit a. Running unit b runs a.x first, and both cases are marked
        // as executed.
        TestConfiguration configuration = read("<testunit name=\"a\"><testcase name=\"x\"/></testunit>"
                + "<testunit name=\"b\"><testcase name=\"y\" depend=\"@a.x\"/></testunit>");
        assertEquals(Arrays.asList("a", "b"), run(configuration, "b"));
        assertTrue(configuration.findTestcase("a", "x").isExecuted());
        assertTrue(configuration.findTestcase("b", "y").isExecuted());
    }

    @Test
    public void doFirstAndDoLastReachTheTaskWithTheirItems() throws Exception {
        // The do-first items reach doFirst as its parameters before the case runs, and the do-last
        // items reach doLast after it.
        TestConfiguration configuration = read("<testunit name=\"a\"><testcase name=\"x\">"
                + "<do-first><item>p</item><item>q</item></do-first><do-last><item>r</item></do-last>"
                + "</testcase></testunit>");
        assertEquals(Arrays.asList("first x [p, q]", "a", "last x [r]"), run(configuration, "a"));
    }
}
