/*
 * Builds a Swing window for a work station, with a log area in the center, equation-port and
 * max-jobs fields on top, and server address, server port and a Connect button at the bottom.
 * Pressing Connect parses the fields and creates a WorkStation that logs into the shared text area
 * and holds the button. It then runs the handshake on the event thread and starts the station's
 * receive loop on a background daemon thread. The button stays disabled while that loop runs, and
 * WorkStation re-enables it when the connection ends.
 */
package kdp.ws;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import kdp.util.MsgBox;

/**
 * Each component field starts null and is created once by its getter, so the getters can be called
 * in any order and always return the same instance.
 */
public class WSGUI extends JFrame {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JScrollPane textScrollPane = null;
	private JTextArea textArea = null;
	private JPanel controlsPanel = null;
	private JLabel portLabel = null;
	private JTextField portTextField = null;
	private JLabel maxJobsLabel = null;
	private JTextField maxJobsTextField = null;
	private JPanel connectionPanel = null;
	private JButton connectButton = null;
	/**
	 * Holds the thread that runs ws.work(); a new one is created on each successful Connect.
	 */
	private Thread workThread;
	private WorkStation ws;
	private JLabel ipLabel = null;
	private JTextField ipTextField = null;
	private JLabel srvPortLabel = null;
	private JTextField srvPortTextField = null;

	/**
	 * This is the default constructor
	 */
	public WSGUI() {
		super();
		initialize();
	}

	/**
	 * This method initializes ipTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getIpTextField() {
		if (ipTextField == null) {
			ipTextField = new JTextField();
			ipTextField.setColumns(17);
			ipTextField.setText("192.168.1.10");
		}
		return ipTextField;
	}
	
	/**
	 * This method initializes srvPortTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getSrvPortTextField() {
		if (srvPortTextField == null) {
			srvPortTextField = new JTextField();
			srvPortTextField.setColumns(4);
			srvPortTextField.setText("4006");
		}
		return srvPortTextField;
	}
	
	/**
	 * Creates the window and shows it; the constructor builds every component before setVisible is
	 * called.
	 */
	public static void main(String[] args){
		new WSGUI().setVisible(true);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(572, 286);
		this.setContentPane(getJContentPane());
		this.setTitle("Work Station");
		// Closing only disposes the frame. The worker thread is a daemon, so it does not keep the
		// JVM running once no other non-daemon thread remains.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getTextScrollPane(), BorderLayout.CENTER);
			jContentPane.add(getControlsPanel(), BorderLayout.NORTH);
			jContentPane.add(getConnectionPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes textScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getTextScrollPane() {
		if (textScrollPane == null) {
			textScrollPane = new JScrollPane(getTextArea());
			textScrollPane.setViewportView(getTextArea());
		}
		return textScrollPane;
	}

	/**
	 * This method initializes textArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getTextArea() {
		if (textArea == null) {
			textArea = new JTextArea();
		}
		return textArea;
	}

	/**
	 * This method initializes controlsPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getControlsPanel() {
		// The two labels are created here rather than by getters because only this panel uses
		// them.
		if (controlsPanel == null) {
			maxJobsLabel = new JLabel();
			maxJobsLabel.setText("Max Jobs:");
			portLabel = new JLabel();
			portLabel.setText("Equation Port:");
			controlsPanel = new JPanel();
			controlsPanel.setLayout(new FlowLayout());
			controlsPanel.add(portLabel, null);
			controlsPanel.add(getPortTextField(), null);
			controlsPanel.add(maxJobsLabel, null);
			controlsPanel.add(getMaxJobsTextField(), null);
		}
		return controlsPanel;
	}

	/**
	 * This method initializes portTextField
	 * 
	 * @return javax.swing.JTextField	
	 */
	private JTextField getPortTextField() {
		// Starts empty with no default text, so Connect reports invalid input until a port number
		// is typed.
		if (portTextField == null) {
			portTextField = new JTextField();
			portTextField.setColumns(4);
		}
		return portTextField;
	}

	/**
	 * This method initializes maxJobsTextField
	 * 
	 * @return javax.swing.JTextField	
	 */
	private JTextField getMaxJobsTextField() {
		// Also starts empty, so a max-jobs value must be typed before Connect can succeed.
		if (maxJobsTextField == null) {
			maxJobsTextField = new JTextField();
			maxJobsTextField.setColumns(4);
		}
		return maxJobsTextField;
	}

	/**
	 * This method initializes connectionPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getConnectionPanel() {
		if (connectionPanel == null) {
			srvPortLabel = new JLabel();
			srvPortLabel.setText("Server Port");
			ipLabel = new JLabel();
			ipLabel.setText("Server IP Address");
			connectionPanel = new JPanel();
			connectionPanel.setLayout(new FlowLayout());
			connectionPanel.add(ipLabel, null);
			connectionPanel.add(getIpTextField(), null);
			connectionPanel.add(srvPortLabel, null);
			connectionPanel.add(getSrvPortTextField(), null);
			connectionPanel.add(getConnectButton(), null);
		}
		return connectionPanel;
	} 

	/**
	 * This method initializes connectButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getConnectButton() {
		if (connectButton == null) {
			connectButton = new JButton();
			connectButton.setText("Connect");
			connectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try{
						// All three numeric fields are parsed before any network work. A
						// non-numeric or empty field therefore reaches the NumberFormatException
						// handler without opening a socket.
						int port = Integer.parseInt(portTextField.getText());
						int maxJobs = Integer.parseInt(maxJobsTextField.getText());
						int srvPort = Integer.parseInt(srvPortTextField.getText());
						String srvIP = ipTextField.getText();
						
						// Passing the text area and the button lets the station log into this
						// window and re-enable Connect when its loop ends.
						ws = new WorkStation(port, srvIP, srvPort, getTextArea(), getConnectButton());
						
						// Max jobs is sent as text in a message body. This runs on the event
						// thread and can wait up to 10 seconds for the server's reply, so the
						// window may stall that long.
						ws.connect(maxJobs + "");
						
						// work blocks on socket reads with no timeout, so it must run off the
						// event thread or the window would freeze.
						workThread = new Thread() {
							public void run() {
								ws.work();
							}
						};
						workThread.setDaemon(true);
						workThread.start();
						// The button is disabled only after the thread has started. Any exception
						// above skips this line, so the button stays usable for another attempt.
						connectButton.setEnabled(false);
					}catch (NumberFormatException ex){
						new MsgBox(WSGUI.this, "ERROR: Invalid input", false);
					} catch (UnknownHostException ex) {
						ex.printStackTrace();
						new MsgBox(WSGUI.this, "ERROR: Unknown Host", false);
					} catch (IOException ex) {
						ex.printStackTrace();
						new MsgBox(WSGUI.this, "ERROR: Connection broken", false);
					} catch (ClassNotFoundException ex) {
						ex.printStackTrace();
					}	
				}
			});
		}
		return connectButton;
	}

}
