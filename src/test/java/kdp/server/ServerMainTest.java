/*
 * Tests the server through its console output and log.txt. A fresh server process is started
 * before each test, with station processes and a ClientForm added as needed. The tests cover
 * startup messages, refusing a duplicate station UUID, and spreading each job over all registered
 * stations.
 */
package kdp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kdp.Gui;
import kdp.Program;
import kdp.client.ClientForm;

public class ServerMainTest {
	private int port = Program.ports();
	private Program server;

	@Before
	public void start() throws Exception {
		// Program.server already waits for the dispatcher's start line, so the other startup lines
		// are checked below.
		server = Program.server(port);
		Gui.write("A.txt", "4 3\n6 3\n");
		Gui.write("b.txt", "10\n12\n");
	}

	@After
	public void stop() throws Exception {
		Program.killAll();
		Gui.closeAll();
	}

	@Test
	public void startsListenersAndDispatcherAndLogsTaskEvents() throws Exception {
		server.waitFor("Client Listener started");
		server.waitFor("WS Listner started");
		Gui.sendSolveJobs(port, 1);
		// The job is sent before any station exists, so it waits as Ready until this station
		// registers.
		Program.station(port, Program.folder("ws"));
		server.waitFor("log.txt", "changed to Running", 1);
		// Task creation is expected in log.txt in the server's folder, not on its console.
		assertTrue(server.read("log.txt").contains("New Server Task: Task"));
	}

	@Test
	public void refusesASecondStationWithTheSameUUIDAndKeepsTheFirst() throws Exception {
		Program first = Program.station(port, Program.folder("ws"));
		File copy = Program.folder("ws");
		// Copying wsguid.txt gives the second station the first one's UUID, which WS_Thread
		// refuses while the first is still registered.
		Files.copy(new File(first.dir, "wsguid.txt").toPath(), new File(copy, "wsguid.txt").toPath());
		Program second = new Program(copy, "kdp.ws.WSMain", "127.0.0.1", "" + (port + 1), "1");
		second.waitFor("Refused");
		Gui.sendSolveJobs(port, 1);
		// The first station must still be registered and get the job.
		first.waitFor("Sending results to server...");
	}

	@Test
	public void sendsEachJobToAllStationsStartsItOnOneAndFreesItWhenDone() throws Exception {
		Program one = Program.station(port, Program.folder("ws"));
		Program two = Program.station(port, Program.folder("ws"));
		// three jobs on two stations that take one main job each: the third waits for TaskDone
		ClientForm client = Gui.sendSolveJobs(port, 3);
		for (String job : Gui.jobs(client)) {
			Gui.refreshUntil(client, job.replace("Ready", "Done"));
		}
		// Each job goes to both stations, giving 3 x 2 = 6 tasks received, and exactly one station
		// per job gets the main task.
		assertEquals(6, one.count("New task received") + two.count("New task received"));
		assertEquals(3, one.count("main task") + two.count("main task"));
		// The server's output is expected to show one recOK for each of the six tasks sent.
		assertEquals(6, server.count("recOK"));
		server.waitFor("log.txt", "changed to Running", 3);
	}
}
