// The libraries' example (stubs/run-example NAME ARGS): one short caller per library piece, run
// under Robolectric. Each NAME is a class examples.<Name>Example with a static run(String[] args).
package examples;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    public static void main(String[] args) {
        // The sandbox loads its own copy of this class: the arguments cross in a property.
        System.setProperty("example.args", String.join("\u0000", args));
        Result result = new JUnitCore().run(ExampleRunner.class);
        result.getFailures().forEach(f -> System.out.println("example failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String[] arguments = System.getProperty("example.args").split("\u0000", -1);
        String name = arguments[0];
        StringBuilder className = new StringBuilder("examples.");
        for (String part : name.split("-")) {
            className.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1));
        }
        className.append("Example");
        Class.forName(className.toString())
                .getMethod("run", String[].class)
                .invoke(null, (Object) Arrays.copyOfRange(arguments, 1, arguments.length));
    }
}
