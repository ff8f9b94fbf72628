/*
 * Starts server and station programs as separate JVMs from the test's own classpath. Each runs in
 * a folder of its own, with its console going to out.txt there, and is listed in running so
 * killAll can end every one after a test. Tests then poll that output, or any file the program
 * writes, with count and waitFor instead of talking to the process.
 */
package kdp;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * One of the system's programs started as the README says, in a folder of its own; its output
 * goes to out.txt there.
 */
public class Program {
	/**
	 * Starts at 4100, so the first ports() call gives 4102 for clients and 4103 for stations.
	 */
	private static int nextPort = 4100;
	private static final List<Program> running = new ArrayList<>();
	public final File dir;
	private final Process process;

	public Program(File dir, String mainClass, String... args) throws IOException {
		this.dir = dir;
		// Using the running JVM's java binary and classpath lets the child see the same compiled
		// main and test classes.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), mainClass));
		cmd.addAll(List.of(args));
		// Standard error is merged into out.txt, so exceptions appear in the same text waitFor
		// searches.
		process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.txt")).start();
		running.add(this);
	}

	public static File folder(String name) throws IOException {
		// The folder is created under the current working folder with the name as prefix, so each
		// call gives a fresh folder.
		return Files.createTempDirectory(Paths.get("").toAbsolutePath(), name).toFile();
	}

	/** a client port with the station port after it, both unused so far */
	public static int ports() {
		// Moving by two keeps each client port and its station port (port + 1) clear of every
		// other test's pair in this JVM.
		return nextPort += 2;
	}

	public static Program server(int port) throws Exception {
		// Ready only once its output says the dispatcher started, so clients and stations connect
		// to a running server.
		Program server = new Program(folder("server"), "kdp.server.ServerMain", "" + port, "" + (port + 1));
		server.waitFor("Dispatcher started");
		return server;
	}

	public static Program station(int port, File dir) throws Exception {
		return station(port, dir, 1);
	}

	public static Program station(int port, File dir, int maxJobs) throws Exception {
		// Arguments are server address, station port and max parallel jobs; the station is ready
		// once the server's registration answer is printed.
		Program station = new Program(dir, "kdp.ws.WSMain", "127.0.0.1", "" + (port + 1), "" + maxJobs);
		station.waitFor("Registered");
		return station;
	}

	public String output() throws IOException {
		return read("out.txt");
	}

	public String read(String file) throws IOException {
		File f = new File(dir, file);
		return f.exists() ? Files.readString(f.toPath()) : "";
	}

	public int count(String file, String text) throws IOException {
		// Pattern.quote makes the text literal, and limit -1 keeps trailing empty parts; for "a x
		// a" and "a" the split is ["", " x ", ""], giving 3 - 1 = 2.
		return read(file).split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	public int count(String text) throws IOException {
		return count("out.txt", text);
	}

	public void waitFor(String text) throws Exception {
		waitFor("out.txt", text, 1);
	}

	/** waits up to a minute for text to stand times times in file */
	public void waitFor(String file, String text, int times) throws Exception {
		// 600 polls of 100 ms, about a minute; a file that does not exist yet counts as empty.
		for (int i = 0; i < 600 && count(file, text) < times; i++) {
			Thread.sleep(100);
		}
		if (count(file, text) < times) {
			fail("no \"" + text + "\" x" + times + " in " + dir + "/" + file + ":\n" + read(file));
		}
	}

	public void kill() throws InterruptedException {
		// Waiting for exit means the process's sockets are closed before the next step, so peers
		// see the connection break.
		process.destroyForcibly().waitFor();
	}

	public static void killAll() throws InterruptedException {
		for (Program p : running) {
			p.kill();
		}
		// Cleared so the next test does not kill processes that have already ended.
		running.clear();
	}
}
