/*
 * Command-line entry point that runs a Runner with the arguments and false and exits with the
 * mapped result code.
 */
package vallenor;

import unnamed.Runner;

public class ValleNor {

    public static final int OK = 0;
    public static final int WARNING = 1;
    public static final int ERROR = 2;
    public static final int FATAL_ERROR = 3;

    public static void main(String[] args) {
        System.exit(new ValleNor().run(args));
    }

    public ValleNor() {

    }

    public int run(String[] args) {
        Runner runner = new Runner();
        int returnCode = runner.execute(args, false);
        // Codes 1, 2 and 3 pass through unchanged, and any other value, including 0 or negative
        // ones, becomes OK (0).
        switch (returnCode) {
        case WARNING:
            return WARNING;
        case ERROR:
            return ERROR;
        case FATAL_ERROR:
            return FATAL_ERROR;
        default:
            return OK;
        }

    }

}
