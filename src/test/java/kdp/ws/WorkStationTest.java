/*
 * Tests the station program through its window and as a console process. The window test checks
 * the errors for missing input and for no server, then a successful registration. The console
 * tests check a bad port argument, all six operations on a 2x2 matrix, and two jobs running at
 * once on a station that allows two. Results are read from the files each station writes in its
 * own folder.
 */
package kdp.ws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

import kdp.Gui;
import kdp.Program;
import kdp.client.ClientForm;

public class WorkStationTest {
	private int port = Program.ports();

	@After
	public void stop() throws Exception {
		Program.killAll();
		Gui.closeAll();
	}

	@Test
	public void windowConnectsOrSaysWhyNot() throws Exception {
		// WSGUI is built on the event thread, like every other Swing call in these tests.
		WSGUI gui = Gui.edt(() -> new WSGUI());
		Gui.type(gui, "Equation Port", "50200");
		Gui.type(gui, "Server IP", "127.0.0.1");
		Gui.type(gui, "Server Port", "" + (port + 1));
		Gui.click(gui, "Connect");
		// Max Jobs is still empty, so Connect is expected to refuse with this message.
		assertEquals("ERROR: Invalid input\n", Gui.messages());
		Gui.type(gui, "Max Jobs", "1");
		Gui.click(gui, "Connect");
		// No server is listening yet, so the connection is expected to fail.
		assertEquals("ERROR: Connection broken\n", Gui.messages());
		Program.server(port);
		Gui.click(gui, "Connect");
		// The text area is expected to show the answer WS_Thread sends on registration.
		assertTrue(Gui.find(gui, JTextArea.class).get(0).getText().startsWith("Registered with server"));
		assertFalse(Gui.button(gui, "Connect").isEnabled());
	}

	@Test
	public void consoleRegistersOrRejectsABadPort() throws Exception {
		Program.server(port);
		Program.station(port, Program.folder("ws"));
		// "x" as the station port is expected to be rejected before any connection is made.
		Program bad = new Program(Program.folder("ws"), "kdp.ws.WSMain", "127.0.0.1", "x", "2");
		bad.waitFor("ERROR: Invalid input.");
	}

	@Test
	public void computesAllSixOperations() throws Exception {
		Program.server(port);
		Program station = Program.station(port, Program.folder("ws"));
		Gui.write("A.txt", "4 3\n6 3\n");
		// b is one row here; parseB flattens rows, so this is the same vector [10, 12].
		Gui.write("b.txt", "10 12\n");
		ClientForm client = Gui.client(port);
		String[] operations = { "solve", "calculate", "getLUDecomposition", "getEigenvalueDecomposition",
				"getInverseMatrix", "getMatrixDeterminant" };
		// For A = [[4, 3], [6, 3]]: solve gives [1, 2], and A*b gives 4*10 + 3*12 = 76 and 6*10 +
		// 3*12 = 96. The determinant is 12 - 18 = -6. The inverse is [[3, -3], [-6, 4]] / -6. The
		// eigenvalues are the roots of t^2 - 7t - 6, namely (7 +/- sqrt(73)) / 2.
		double[][] expected = { { 1, 2 }, { 76, 96 }, { 6, 3, 4 / 6.0, 1 },
				{ (7 - Math.sqrt(73)) / 2, (7 + Math.sqrt(73)) / 2 }, { -0.5, 0.5, 1, -4 / 6.0 }, { -6 } };
		for (int i = 0; i < operations.length; i++) {
			// Only solve and calculate take the b file; the others leave Matrix B empty.
			Gui.define(client, operations[i], "A.txt", i < 2 ? "b.txt" : "", operations[i] + ".txt");
			Gui.click(client, "Send Job");
		}
		// All six results must be sent before any file is read.
		station.waitFor("out.txt", "Sending results to server...", operations.length);
		for (int i = 0; i < operations.length; i++) {
			double[] result = Arrays.stream(station.read(operations[i] + ".txt").trim().split("\\s+"))
					.mapToDouble(Double::parseDouble).toArray();
			// Eigenvalues are sorted because their order in the file is not fixed.
			if (operations[i].startsWith("getEigen")) {
				Arrays.sort(result);
			}
			assertArrayEquals(operations[i], expected[i], result, 1e-9);
		}
	}

	@Test
	public void twoJobsRunningTogetherEachReadTheirOwnMatrices() throws Exception {
		Program.server(port);
		// Max jobs 2 lets the long sum and the determinant run at the same time on one station.
		Program station = Program.station(port, Program.folder("ws"), 2);
		// 1000 rows of 1000 ones times a vector of ones gives 1000.0 in every row, so a mix-up
		// with A.txt would show up in either result.
		Gui.write("ones.txt", ("1 ".repeat(999) + "1\n").repeat(1000));
		Gui.write("b.txt", "1\n".repeat(1000));
		Gui.write("A.txt", "4 3\n6 3\n");
		ClientForm client = Gui.client(port);
		Gui.define(client, "calculate", "ones.txt", "b.txt", "sums.txt");
		Gui.click(client, "Send Job");
		Gui.define(client, "getMatrixDeterminant", "A.txt", "", "det.txt");
		Gui.click(client, "Send Job");
		station.waitFor("out.txt", "Sending results to server...", 2);
		assertEquals(-6, Double.parseDouble(station.read("det.txt").trim()), 1e-9);
		assertEquals(("1000.0\n").repeat(1000), station.read("sums.txt"));
	}
}
