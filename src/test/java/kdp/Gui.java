/*
 * Drives the Swing windows from tests. Every lookup and change goes through edt, which blocks
 * until the event thread has run it. Components are found by walking the tree: buttons by exact
 * text and text fields by the first JTextField after a label starting with a given prefix.
 * messages and resultWindow read open windows and dispose them, so each message is seen once.
 * Higher-level helpers build on these: client connects, define fills the job form and checks its
 * success box, sendSolveJobs presses Send Job repeatedly, and refreshUntil polls the job list.
 */
package kdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import kdp.client.ClientForm;
import kdp.util.MsgBox;

/**
 * Drives the Swing windows as a user would: buttons by their text, fields by the label before
 * them, MsgBox and Result windows read back. Everything runs on the event thread.
 */
public class Gui {
	/**
	 * The lambda cannot assign a local, so the value comes out through a one-element array. A
	 * checked exception is wrapped in a RuntimeException, which invokeAndWait reports to the
	 * caller as an InvocationTargetException.
	 */
	public static <T> T edt(Callable<T> action) throws Exception {
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = action.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/**
	 * Depth-first and parent-before-children, so get(0) is the first match in layout order.
	 * Dialogs are separate windows, not children, and are never reached from a form's root.
	 */
	public static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	/**
	 * Only the first button with exactly this text counts; none throws AssertionError, which fails
	 * the calling test.
	 */
	public static AbstractButton button(Container root, String text) {
		for (AbstractButton b : find(root, AbstractButton.class)) {
			if (b.getText().equals(text)) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	public static void click(Container root, String text) throws Exception {
		edt(() -> {
			button(root, text).doClick();
			return null;
		});
	}

	/** the first text field after the label that starts with label */
	public static JTextField field(Container root, String label) {
		// Only the label's own parent is searched, starting at the label's index, so a form must
		// place each field after its label in the same panel.
		for (JLabel l : find(root, JLabel.class)) {
			if (l.getText().startsWith(label)) {
				Component[] siblings = l.getParent().getComponents();
				for (int i = List.of(siblings).indexOf(l); i < siblings.length; i++) {
					if (siblings[i] instanceof JTextField) {
						return (JTextField) siblings[i];
					}
				}
			}
		}
		throw new AssertionError("no field " + label);
	}

	public static void type(Container root, String label, String text) throws Exception {
		edt(() -> {
			field(root, label).setText(text);
			return null;
		});
	}

	/** the texts of the open MsgBoxes, which are closed */
	public static String messages() throws Exception {
		// Collects the first label of every visible MsgBox, one per line, and disposes each box;
		// with none open the result is the empty string.
		return edt(() -> {
			String texts = "";
			for (Window w : Window.getWindows()) {
				if (w instanceof MsgBox && w.isVisible()) {
					texts += find((Container) w, JLabel.class).get(0).getText() + "\n";
					w.dispose();
				}
			}
			return texts;
		});
	}

	/** the text of the open Result window, which is closed */
	public static String resultWindow() throws Exception {
		return edt(() -> {
			for (Window w : Window.getWindows()) {
				// The frame is disposed before its text is read; its components stay reachable,
				// and the next call will not find it again. If no Result frame is open, null comes
				// back.
				if (w instanceof Frame && ((Frame) w).getTitle().equals("Result") && w.isVisible()) {
					w.dispose();
					return find((Container) w, JTextArea.class).get(0).getText();
				}
			}
			return null;
		});
	}

	public static void closeAll() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
			return null;
		});
	}

	public static void write(String file, String text) throws Exception {
		// Relative names resolve against the test's working folder, which is also the folder a
		// ClientForm opened in this JVM works in.
		Files.writeString(new File(file).toPath(), text);
	}

	public static ClientForm open() throws Exception {
		return edt(() -> {
			ClientForm f = new ClientForm();
			f.setVisible(true);
			return f;
		});
	}

	/**
	 * Whether Connect worked is not checked here; callers read messages() when they expect an
	 * error.
	 */
	public static ClientForm client(int port) throws Exception {
		ClientForm form = open();
		type(form, "Server IP", "127.0.0.1");
		type(form, "Server Port", "" + port);
		click(form, "Connect");
		return form;
	}

	/** a connected client that sends the solve job on A.txt and b.txt count times */
	public static ClientForm sendSolveJobs(int port, int count) throws Exception {
		// A is 2x2 and b has two entries, matching the files the test classes write before calling
		// this.
		ClientForm client = client(port);
		define(client, "solve", "A.txt", "b.txt", "x.txt");
		for (int i = 0; i < count; i++) {
			click(client, "Send Job");
		}
		return client;
	}

	/** fills in the job form and presses OK, which writes Command.txt and reads the files */
	public static void define(ClientForm form, String operation, String a, String b, String result) throws Exception {
		edt(() -> {
			find(form, JComboBox.class).get(0).setSelectedItem(operation);
			field(form, "Matrix A").setText(a);
			field(form, "Matrix B").setText(b);
			field(form, "Result").setText(result);
			button(form, "OK").doClick();
			return null;
		});
		// OK also reads the files, so a missing or malformed matrix fails here with the message
		// shown instead.
		assertEquals("Files read successfully!\n", messages());
	}

	public static List<String> jobs(ClientForm form) throws Exception {
		return edt(() -> {
			JList<?> list = find(form, JList.class).get(0);
			List<String> jobs = new ArrayList<>();
			for (int i = 0; i < list.getModel().getSize(); i++) {
				jobs.add((String) list.getModel().getElementAt(i));
			}
			return jobs;
		});
	}

	public static void select(ClientForm form, String job) throws Exception {
		edt(() -> {
			find(form, JList.class).get(0).setSelectedValue(job, false);
			return null;
		});
	}

	/** presses Refresh until the list holds job */
	public static void refreshUntil(ClientForm form, String job) throws Exception {
		// Up to 300 rounds of 200 ms, about a minute, sleeping before each Refresh so the server
		// has time to change the job's state.
		for (int i = 0; i < 300 && !jobs(form).contains(job); i++) {
			Thread.sleep(200);
			click(form, "Refresh");
		}
		if (!jobs(form).contains(job)) {
			fail("no " + job + " in " + jobs(form));
		}
	}
}
