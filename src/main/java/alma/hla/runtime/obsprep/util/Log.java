package alma.hla.runtime.obsprep.util;

import java.util.logging.Logger;

/**
 * Hands out the logger of a class.
 */
public final class Log {

    private Log() {
    }

    /**
     * @return the logger named after the given class
     */
    public static Logger logger(Class<?> clazz) {
        return Logger.getLogger(clazz.getName());
    }
}
