package ray.toolkit.testcase.test;

/**
 * The json argument of TestImpl.test3.
 */
public class Person {

    private int age;

    public int getAge() {
        return age;
    }

    /**
     * What test3 returns for any age but 26.
     */
    public static class Err extends TestImpl.ErrorResult {

        public Err(int code, String message) {
            super(code, message);
        }
    }
}
