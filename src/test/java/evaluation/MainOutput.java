package evaluation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;

/**
 * Runs a program's main and returns what it printed to standard output, for the tests of the
 * programs.
 */
public class MainOutput {

	public static String of(Class<?> program, String... args) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			program.getMethod("main", String[].class).invoke(null, (Object)args);
		} catch (InvocationTargetException e) {
			// The test sees what the program threw, not the reflection wrapper.
			throw e.getCause();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}
}
