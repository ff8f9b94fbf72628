/*
 * Tests ClientForm through its window against real server and station processes. Each test writes
 * or uses matrix files in the working folder. It then clicks as a user would and checks message
 * boxes, button states, the job list, written files and the Result window. After each test every
 * process is killed and every window is closed.
 */
package kdp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kdp.Gui;
import kdp.Program;

public class ClientFormTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own pair of ports.
	 */
	private int port = Program.ports();

	@Before
	public void files() throws Exception {
		// A = [[4, 3], [6, 3]] and b = [10, 12], whose solution is x = [1, 2]: 4 + 6 = 10 and 6 +
		// 6 = 12.
		Gui.write("A.txt", "4 3\n6 3\n");
		Gui.write("b.txt", "10\n12\n");
	}

	@After
	public void stop() throws Exception {
		Program.killAll();
		Gui.closeAll();
	}

	private boolean enabled(ClientForm client, String button) {
		return Gui.button(client, button).isEnabled();
	}

	@Test
	public void connectLoadsThisClientsJobsOrSaysConnectionError() throws Exception {
		ClientForm client = Gui.client(port);
		// With no server on the port yet, Connect is expected to fail with this message and leave
		// Connect enabled for the retry.
		assertEquals("Connection error\n", Gui.messages());
		Program.server(port);
		Gui.click(client, "Connect");
		assertFalse(enabled(client, "Connect"));
		assertTrue(enabled(client, "Disconnect"));
		assertEquals(List.of(), Gui.jobs(client));
		// sendSolveJobs opens a second client in the same working folder, so it shares this
		// client's id.
		String job = Gui.jobs(Gui.sendSolveJobs(port, 1)).get(0);
		// a client started again in the same folder keeps its guid.txt and so its jobs
		assertEquals(List.of(job), Gui.jobs(Gui.client(port)));
	}

	@Test
	public void formWritesCommandFileAndAsksForEveryNeededField() throws Exception {
		ClientForm client = Gui.open();
		Gui.edt(() -> {
			Gui.find(client, javax.swing.JComboBox.class).get(0).setSelectedItem("getInverseMatrix");
			return null;
		});
		// The inverse needs no second matrix, so its field is expected to be disabled.
		assertFalse(Gui.field(client, "Matrix B").isEnabled());
		Gui.type(client, "Matrix A", "A.txt");
		Gui.click(client, "OK");
		// With Result empty, OK is expected to refuse and not write Command.txt.
		assertEquals("Please fill in all neccessary fields!\n", Gui.messages());
		Gui.define(client, "solve", "A.txt", "b.txt", "x.txt");
		assertTrue(Gui.field(client, "Matrix B").isEnabled());
		// Keys are expected in this order, with Matrix B stored as data and Result as result.
		assertEquals("command=solve\ninMatrix=A.txt\ndata=b.txt\nresult=x.txt\n",
				Files.readString(new File("Command.txt").toPath()));
		// Browse keeps the whole path of a matrix outside the working folder
		File outside = new File(Program.folder("matrices"), "M.txt");
		Gui.write(outside.getPath(), "4 3\n6 3\n");
		// The file chooser is modal and would block invokeAndWait, so the click is queued and the
		// chooser is found by polling.
		SwingUtilities.invokeLater(() -> Gui.button(client, "Browse...").doClick());
		JFileChooser chooser = null;
		// Polls up to 100 times at 100 ms for a visible window holding a JFileChooser.
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			chooser = Gui.edt(() -> {
				for (Window w : Window.getWindows()) {
					for (JFileChooser c : Gui.find(w, JFileChooser.class)) {
						if (w.isVisible()) {
							return c;
						}
					}
				}
				return null;
			});
		}
		JFileChooser open = chooser;
		Gui.edt(() -> {
			open.setSelectedFile(outside);
			open.approveSelection();
			return null;
		});
		// The field is filled after the chooser closes, so the test waits for the text before
		// checking it.
		for (int i = 0; i < 100 && !Gui.field(client, "Matrix A").getText().endsWith("M.txt"); i++) {
			Thread.sleep(100);
		}
		assertEquals(outside.getPath(), Gui.field(client, "Matrix A").getText());
		Gui.define(client, "getInverseMatrix", outside.getPath(), "", "inv.txt");
	}

	@Test
	public void readFilesAcceptsOnlyWellFormedMatrices() throws Exception {
		ClientForm client = Gui.open();
		Gui.write("Command.txt", "command=calculate\ninMatrix=A.txt\ndata=b.txt\nresult=y.txt\n");
		Gui.click(client, "Read Files");
		assertEquals("Files read successfully!\n", Gui.messages());
		// Rows of lengths 2 and 1 are expected to be rejected as well as non-numbers, although
		// Parser itself accepts uneven rows.
		Gui.write("A.txt", "4 3\n6\n");
		Gui.click(client, "Read Files");
		assertEquals("Wrong file format!\n", Gui.messages());
		Gui.write("A.txt", "4 3\n6 x\n");
		Gui.click(client, "Read Files");
		assertEquals("Wrong file format!\n", Gui.messages());
	}

	@Test
	public void sendJobNumbersEachJobHigher() throws Exception {
		Program.server(port);
		List<String> jobs = Gui.jobs(Gui.sendSolveJobs(port, 2));
		assertEquals(2, jobs.size());
		assertTrue(jobs.get(0).matches("Job \\d+: Ready") && jobs.get(1).matches("Job \\d+: Ready"));
		// The job number is the text between "Job " and the colon, as number extracts it.
		assertTrue(number(jobs.get(1)) > number(jobs.get(0)));
	}

	private int number(String job) {
		return Integer.parseInt(job.split(":")[0].split(" ")[1]);
	}

	/** the whole solve job: server, station and client as their programs join them */
	@Test
	public void refreshShowsDoneAndGetResultGivesTheResultOnce() throws Exception {
		Program.server(port);
		Program.station(port, Program.folder("ws"));
		ClientForm client = Gui.sendSolveJobs(port, 1);
		String done = Gui.jobs(client).get(0).replace("Ready", "Done");
		Gui.refreshUntil(client, done);
		Gui.select(client, done);
		Gui.click(client, "Get Result");
		String[] lines = Gui.resultWindow().split("\n");
		// The Result window is expected to show x = [1, 2], one value per line.
		assertEquals(1, Double.parseDouble(lines[0]), 1e-9);
		assertEquals(2, Double.parseDouble(lines[1]), 1e-9);
		// The same text is expected in x.txt in the client's folder.
		assertEquals(String.join("\n", lines) + "\n", Files.readString(new File("x.txt").toPath()));
		Gui.click(client, "Get Result");
		// A result is handed out only once, so the second request gets the no-result message.
		assertEquals("No result for job " + number(done) + "\n", Gui.messages());
		Gui.click(client, "Refresh");
		// A job whose result was taken is expected to leave the list on Refresh.
		assertEquals(List.of(), Gui.jobs(client));
	}

	@Test
	public void abortedJobAnswersGetResultAndKeepsTheConnection() throws Exception {
		// No station is started, so the job stays Ready and has no result.
		Program.server(port);
		ClientForm client = Gui.sendSolveJobs(port, 1);
		String job = Gui.jobs(client).get(0);
		String noResult = "No result for job " + number(job) + "\n";
		Gui.select(client, job);
		Gui.click(client, "Get Result");
		assertEquals(noResult, Gui.messages());
		Gui.click(client, "Abort");
		// Abort is expected to update the list at once, without a Refresh.
		assertEquals(List.of(job.replace("Ready", "Aborted")), Gui.jobs(client));
		Gui.select(client, job.replace("Ready", "Aborted"));
		Gui.click(client, "Get Result");
		assertEquals(noResult, Gui.messages());
		Gui.click(client, "Refresh");
		// Like a collected result, an aborted job is expected to leave the list on the next
		// Refresh.
		assertEquals(List.of(), Gui.jobs(client));
	}

	@Test
	public void disconnectReturnsButtonsToUnconnectedState() throws Exception {
		Program.server(port);
		ClientForm client = Gui.sendSolveJobs(port, 1);
		Gui.select(client, Gui.jobs(client).get(0));
		Gui.click(client, "Disconnect");
		assertEquals("Disconnect succeded\n", Gui.messages());
		for (String button : List.of("Disconnect", "Send Job", "Refresh", "Get Result")) {
			assertFalse(button, enabled(client, button));
		}
		Gui.click(client, "Connect");
		assertTrue(enabled(client, "Disconnect"));
		// After reconnecting, the job sent earlier is expected to be listed again.
		assertEquals(1, Gui.jobs(client).size());
	}
}
