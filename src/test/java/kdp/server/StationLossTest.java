/*
 * Runs an eigenvalue decomposition of a 700x700 matrix while two stations are registered, long
 * enough for a station to be killed mid-job. One test kills the main station and expects the
 * server to drop it and hand the job to the other. The other test kills the non-main station and
 * expects the main one to reset, discard its work and compute again. In both cases the client must
 * still see the job Done.
 */
package kdp.server;

import java.util.Random;

import org.junit.After;
import org.junit.Test;

import kdp.Gui;
import kdp.Program;
import kdp.client.ClientForm;

/**
 * A job long enough to outlast the Pinger's round on two stations, one of which is then ended.
 */
public class StationLossTest {
	private int port = Program.ports();
	private Program server;
	private Program main;
	private Program other;
	private ClientForm client;

	@After
	public void stop() throws Exception {
		Program.killAll();
		Gui.closeAll();
	}

	private void startLongJob() throws Exception {
		server = Program.server(port);
		Program one = Program.station(port, Program.folder("ws"));
		Program two = Program.station(port, Program.folder("ws"));
		StringBuilder matrix = new StringBuilder();
		// A fixed seed gives the same digits 0 to 9 on every run.
		Random random = new Random(7);
		for (int i = 0; i < 700; i++) {
			for (int j = 0; j < 700; j++) {
				// Numbers are separated by spaces, with a newline after the 700th in each row.
				matrix.append(random.nextInt(10)).append(j < 699 ? " " : "\n");
			}
		}
		Gui.write("big.txt", matrix.toString());
		client = Gui.client(port);
		Gui.define(client, "getEigenvalueDecomposition", "big.txt", "", "eig.txt");
		Gui.click(client, "Send Job");
		// Waiting for Running means the main task has reached a station before either one is
		// killed.
		server.waitFor("log.txt", "changed to Running", 1);
		// Only the station that received the main task prints "main task", which tells the two
		// apart.
		main = one.count("main task") > 0 ? one : two;
		other = main == one ? two : one;
	}

	@Test
	public void tasksOfALostStationAreDispatchedAgain() throws Exception {
		startLongJob();
		main.kill();
		// The server is expected to report the lost station as down and then removed before the
		// job moves.
		server.waitFor("down");
		server.waitFor("removed");
		other.waitFor("main task");
		other.waitFor("Sending results to server...");
		Gui.refreshUntil(client, Gui.jobs(client).get(0).replace("Ready", "Done"));
	}

	@Test
	public void resetInterruptsTheWorkAndTheStationTakesTheNextJob() throws Exception {
		startLongJob();
		other.kill();
		// The main station is expected to get RESET after the other's loss, throw away its partial
		// result and then send a new one.
		main.waitFor("RESET");
		main.waitFor("Result discarded.");
		main.waitFor("Sending results to server...");
		Gui.refreshUntil(client, Gui.jobs(client).get(0).replace("Ready", "Done"));
	}
}
