/*
 * Unchecked exception raised when test configuration cannot be read or parsed; as a
 * RuntimeException it needs no throws clause, and each constructor only passes its arguments to
 * the superclass.
 */
package ray.toolkit.testcase;

/**
 * 配置读取以及解析的失败
 *
 */
public class ConfigParseException extends RuntimeException {

    private static final long serialVersionUID = -3190306694777599293L;

    public ConfigParseException() {
        super();
    }

    public ConfigParseException(String message, Throwable cause,
            boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public ConfigParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigParseException(String message) {
        super(message);
    }

    public ConfigParseException(Throwable cause) {
        super(cause);
    }

}
