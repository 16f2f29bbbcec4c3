package evaluation;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.junit.function.ThrowingRunnable;

/**
 * Runs a program's main, or a part of it, and returns what it printed to standard output, for the
 * tests of the programs.
 */
public class MainOutput {

	public static String of(Class<?> program, String... args) throws Throwable {
		return printedBy(() -> {
			try {
				program.getMethod("main", String[].class).invoke(null, (Object)args);
			} catch (InvocationTargetException e) {
				// The test sees what the program threw, not the reflection wrapper.
				throw e.getCause();
			}
		});
	}

	/** The lines a program's main printed, without the blank ones at the start and the end. */
	public static String[] lines(Class<?> program, String... args) throws Throwable {
		return of(program, args).trim().split("\n");
	}

	/** What run printed to standard output. */
	public static String printedBy(ThrowingRunnable run) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	/**
	 * Starts a program that runs for hours in its own JVM, reads its output up to the first line
	 * that starts with last, and stops it.
	 */
	public static List<String> linesUpTo(String last, Class<?> program, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(program.getName());
		for (String arg : args) {
			command.add(arg);
		}
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		List<String> lines = new ArrayList<String>();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			while ((line = out.readLine()) != null) {
				lines.add(line);
				if (line.startsWith(last)) {
					break;
				}
			}
		} finally {
			process.destroyForcibly();
		}
		return lines;
	}
}
