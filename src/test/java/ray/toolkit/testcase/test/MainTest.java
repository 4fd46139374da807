/*
 * Runs Main.main with System.out captured in a buffer, puts the real stream back, then checks that
 * the captured text holds each expected fragment.
 */
package ray.toolkit.testcase.test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainTest {

    @Test
    public void runsConfig11AgainstTestImpl() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The same UTF-8 charset is used to decode the buffer below, so the Chinese message
        // compares correctly.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            Main.main(new String[0]);
        } finally {
            // Restoring in finally keeps later tests printing to the console even if main throws.
            System.setOut(stdout);
        }
        String out = buffer.toString("UTF-8");
        // The whole output is the failure message, so a failed check shows what was printed.
        assertTrue(out, out.contains("doFirst:[login@wrong-password] with [open session]"));
        assertTrue(out, out.contains("[login][wrong-password] code=420, message=账号密码错误"));
        assertTrue(out, out.contains("[test2][string-and-int]"));
        assertTrue(out, out.contains("[test3][age-26] ok"));
        assertTrue(out, out.contains("[test3][age-18] Err 101: Not"));
        assertTrue(out, out.contains("progress: 25%"));
        assertTrue(out, out.contains("progress: 100%"));
    }
}
