package kdp.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends task events to log.txt in the working folder.
 */
public class LogWriter {
	public static synchronized void writeln(String line) {
		try {
			PrintWriter pw = new PrintWriter(new FileWriter("log.txt", true));
			pw.println(new Date() + ": " + line);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
