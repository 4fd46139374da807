package ray.toolkit.testcase.test;

import com.google.gson.Gson;

import java.io.File;

import ray.toolkit.common.xml.XmlParser;
import ray.toolkit.testcase.ConfigParseException;
import ray.toolkit.testcase.Initialization;
import ray.toolkit.testcase.JsonFactory;
import ray.toolkit.testcase.Xmls;

public class Main {
    
    static {
        // Runs when the class loads, so the JSON factory is set before main parses any config.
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
            Xmls.findElementByTag(new XmlParser(
                    new File("config11.xml")).getRootElement(), "output");
            System.out.println();
        } catch(ConfigParseException e) {
            System.out.println("Read config error:" + e.toString());
        } catch(Exception e) {
            System.out.println(e);
        }
    }

    static int getProgress(int cur, int total) {
        // Percentage truncated toward zero, e.g. cur 1, total 3 gives 33. Total 0 gives 0 when cur
        // is 0, and Integer.MAX_VALUE when cur is positive.
        return (int) ((cur / (float) total) * 100);
    }
}
