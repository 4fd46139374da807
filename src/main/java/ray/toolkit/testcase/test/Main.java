/*
 * Runs the test configuration in config11.xml against a TestImpl instance. It prints each executed
 * testcase's result, and after every unit it prints a running percentage. A Gson-backed
 * JsonFactory is installed in a static block so JSON arguments can be decoded while units execute.
 * A ConfigParseException is reported apart from any other failure.
 */
package ray.toolkit.testcase.test;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import ray.toolkit.testcase.ConfigParseException;
import ray.toolkit.testcase.Initialization;
import ray.toolkit.testcase.JsonFactory;
import ray.toolkit.testcase.core.TestConfiguration;
import ray.toolkit.testcase.core.TestUnit;
import ray.toolkit.testcase.core.Testcase;

public class Main {
    
    static {
        // Runs when Main is loaded, before main reads the configuration.
        Initialization.JSONFACTORY = new JsonFactory() {
            @Override
            public <T> T fromJson(String text, Class<T> clazz) {
                return new Gson().fromJson(text, clazz);
            }

            @Override
            public String toJson(Object obj) {
                return new Gson().toJson(obj);
            }
        };
    }
    
    public static void main(String[] args) {
        try {
            TestConfiguration configuration = TestConfiguration.read(new File("config11.xml"));
            configuration.bind(new TestImpl());
            List<TestUnit> units = configuration.getEnabledTestUnit();
            int done = 0;
            for (TestUnit unit : units) {
                unit.execute();
                for (Testcase testcase : unit.getExecutedTestcases()) {
                    System.out.println(unit.getFormatName() + testcase.getFormatName() + " "
                            + testcase.getResultDescription());
                }
                System.out.println("progress: " + getProgress(++done, units.size()) + "%");
            }
        } catch(ConfigParseException e) {
            System.out.println("Read config error:" + e.toString());
        } catch(Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Float division keeps the fraction: cur 1 of total 3 gives 33.33, truncated to 33, where
     * integer division would give 0 until the last unit.
     */
    static int getProgress(int cur, int total) {
        return (int) ((cur / (float) total) * 100);
    }
}
