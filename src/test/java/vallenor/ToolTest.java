package vallenor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Base of the tests that run the tool as its start does and read what it printed. */
public abstract class ToolTest {

    protected String out;

    protected int run(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            return new ValleNor().run(args);
        } finally {
            System.setOut(old);
            out = bytes.toString();
        }
    }
}
