/*
 * A Swing client window that connects to a job server over one TCP socket, builds matrix jobs from
 * local text files, submits them and tracks their status. The parameter panel writes a key=value
 * Command.txt. The Read Files action validates that file and the matrix files it names, then packs
 * their bytes into a ClientRequest that waits in a field until Send Job. Every exchange with the
 * server uses the ObjectOutputStream/ObjectInputStream pair opened by Connect. Each exchange sends
 * a KdpMessage tagged with this client's persisted UUID and then blocks on the reply, so Connect
 * must come before any other network action. The job list holds strings of the form "Job <id>:
 * <status>", which Abort and Get Result parse back into an id and a status.
 */
package kdp.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import kdp.util.KdpMessage;
import kdp.util.MsgBox;
import kdp.util.Pair;
import kdp.util.SerializeDeserialize;
import kdp.util.TaskStatus;

/**
 * The fields hold both the lazily built widgets and the connection state. The listeners created in
 * the getters reach other widgets through these fields, so those widgets must exist before a
 * listener fires.
 */
public class ClientForm extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JButton readFileButton = null;
	private JButton getResultButton = null;
	private JButton sendJobButton = null;
	private JButton getStatusButton = null;
	/**
	 * This is the client's identity toward the server, loaded from or saved to guid.txt by the
	 * constructor so it stays the same across runs.
	 */
	private UUID guid;
	/**
	 * Built by Read Files and written to the server by Send Job. After sending it keeps its value,
	 * so Send Job can be pressed again with the same request.
	 */
	private ClientRequest request;
	/**
	 * Set by Connect and closed and cleared by Disconnect; it is null until the first Connect.
	 */
	private Socket server;
	private InputStream in;
	private OutputStream os;
	private boolean connected = false;
	/**
	 * Total byte length of the matrix files named in Command.txt. It is reset on every Read Files
	 * and announced to the server in the "Size" message before the request is sent.
	 */
	private long size = 0;
	private ObjectOutputStream oos;
	private ObjectInputStream ois;
	private JButton connectButton = null;
	private JButton disconnectButton = null;
	private JPanel jPanel = null;
	private JList jList = null;
	/**
	 * Each entry has the form "Job <id>: <status>". The selection listener, Abort and Get Result
	 * split these strings, so the format must stay in step with that parsing.
	 */
	private DefaultListModel model = new DefaultListModel();
	/**
	 * These operation names must match the names accepted by validateFile and the four names that
	 * disable the Matrix B inputs.
	 */
	private DefaultComboBoxModel operations = new DefaultComboBoxModel();
	private final JFileChooser browse = new JFileChooser();
	private JPanel jPanel1 = null;
	private JPanel jPanel2 = null;
	private JScrollPane jScrollPane = null;
	private JPanel jPanelParams = null;
	private JComboBox jOperation = null;
	private JLabel jChooseOperation = null;
	private JLabel jMatrixA = null;
	private JTextField jMatrixAFilename = null;
	private JButton jBrowseA = null;
	private JLabel jMatrixB = null;
	private JTextField jMatrixBFilename = null;
	private JButton jBrowseB = null;
	private JLabel jResult = null;
	private JTextField jResultFilename = null;
	private JButton jOK = null;
	private JButton jAbortButton = null;
	private JPanel jPanel3 = null;
	private JPanel jPanel4 = null;
	private JLabel jServerIP = null;
	private JTextField jTextServerIP = null;
	private JLabel jServerPort = null;
	private JTextField jTextServerPort = null;

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		// Each getter builds its component only on the first call and returns the same instance
		// afterwards, so calling getters from several places never creates duplicates.
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.add(getConnectButton(), null);
			jPanel.add(getDisconnectButton(), null);
			jPanel.add(getReadFileButton(), null);
			jPanel.add(getSendJobButton(), null);
		}
		return jPanel;
	}
	
	/**
	 * This method initializes jList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getJList() {
		if (jList == null) {
			jList = new JList(model);
			jList.addListSelectionListener(new ListSelectionListener(){

				public void valueChanged(ListSelectionEvent e) {
					// Get Result is enabled first and then disabled again below if nothing is
					// selected.
					getResultButton.setEnabled(true);
					// selection is cleared when the model is refreshed
					if(jList.getSelectedIndex() == -1) {
						getResultButton.setEnabled(false);
						jAbortButton.setEnabled(false);
						return;
					}
					// The status is the text after ": ", for example "Job 7: Aborted" gives
					// "Aborted". An already aborted job cannot be aborted again.
					String taskStatus = ((String)model.get(jList.getSelectedIndex())).split(": ")[1];
					if(taskStatus.equals("Aborted")){
						jAbortButton.setEnabled(false);
					}else {
						jAbortButton.setEnabled(true);
					}
				}});
		}
		return jList;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(new BorderLayout());
			jPanel1.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			jPanel2 = new JPanel();
			// With a null layout, the children are placed only by the setSize and setLocation
			// calls made in their own getters.
			jPanel2.setLayout(null);
			jPanel2.setSize(600, 40);
			jPanel2.setPreferredSize(new Dimension(637, 35));
			jPanel2.add(getStatusButton(), null);
			jPanel2.add(getResultButton(), null);
			jPanel2.add(getJAbortButton(), null);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane(getJList());
			jScrollPane.setViewportView(getJList());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jPanelParams	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelParams() {
		if (jPanelParams == null) {
			jResult = new JLabel();
			jResult.setText("Result:");
			jResult.setLocation(new Point(5, 190));
			jResult.setSize(new Dimension(54, 16));
			jMatrixB = new JLabel();
			jMatrixB.setText("Matrix B:");
			jMatrixB.setLocation(new Point(5, 130));
			jMatrixB.setSize(new Dimension(59, 16));
			jMatrixA = new JLabel();
			jMatrixA.setText("Matrix A:");
			jMatrixA.setLocation(new Point(5, 68));
			jMatrixA.setSize(new Dimension(58, 16));
			jChooseOperation = new JLabel();
			jChooseOperation.setText("Choose Operation:");
			jChooseOperation.setLocation(new Point(5, 7));
			jChooseOperation.setSize(new Dimension(105, 16));
			jPanelParams = new JPanel();
			// Absolute positioning puts the labels in one column at y 7, 68, 130 and 190, each
			// with its input field about 30 pixels below it.
			jPanelParams.setLayout(null);
			jPanelParams.setPreferredSize(new Dimension(230, 300));
			jPanelParams.add(jChooseOperation, null);
			jPanelParams.add(getJOperation(), null);
			jPanelParams.add(jMatrixA, null);
			jPanelParams.add(getJMatrixAFilename(), null);
			jPanelParams.add(getJBrowseA(), null);
			jPanelParams.add(jMatrixB, null);
			jPanelParams.add(getJMatrixBFilename(), null);
			jPanelParams.add(getJBrowseB(), null);
			jPanelParams.add(jResult, null);
			jPanelParams.add(getJResultFilename(), null);
			jPanelParams.add(getJOK(), null);
		}
		return jPanelParams;
	}

	/**
	 * This method initializes jOperation	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJOperation() {
		if (jOperation == null) {
			jOperation = new JComboBox(operations);
			jOperation.setPreferredSize(new Dimension(31, 25));
			jOperation.setSize(new Dimension(215, 20));
			jOperation.setLocation(new Point(5, 36));
			// The first element added becomes the selected item of the model, so the form starts
			// on "solve" with the Matrix B inputs enabled.
			operations.addElement("solve");
			operations.addElement("calculate");
			operations.addElement("getLUDecomposition");
			operations.addElement("getEigenvalueDecomposition");
			operations.addElement("getInverseMatrix");
			operations.addElement("getMatrixDeterminant");
			jOperation.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					// These four operations take a single matrix, so Matrix B is disabled for
					// them. Only "solve" and "calculate" keep it enabled.
					if(operations.getSelectedItem().equals("getLUDecomposition") || operations.getSelectedItem().equals("getEigenvalueDecomposition") || operations.getSelectedItem().equals("getInverseMatrix") || operations.getSelectedItem().equals("getMatrixDeterminant")) {
						jBrowseB.setEnabled(false);
						jMatrixBFilename.setEnabled(false);
					} else {
						jBrowseB.setEnabled(true);
						jMatrixBFilename.setEnabled(true);
					}
				}
				
			});
		}
		return jOperation;
	}

	/**
	 * This method initializes jMatrixAFilename	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJMatrixAFilename() {
		if (jMatrixAFilename == null) {
			jMatrixAFilename = new JTextField();
			jMatrixAFilename.setSize(new Dimension(120, 20));
			jMatrixAFilename.setPreferredSize(new Dimension(50, 20));
			jMatrixAFilename.setLocation(new Point(5, 97));
		}
		return jMatrixAFilename;
	}

	/**
	 * This method initializes jBrowseA	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBrowseA() {
		if (jBrowseA == null) {
			jBrowseA = new JButton();
			jBrowseA.setSize(new Dimension(90, 20));
			jBrowseA.setText("Browse...");
			jBrowseA.setLocation(new Point(130, 96));
			jBrowseA.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					// Both Browse buttons share one chooser, so each dialog opens where the
					// previous selection was made.
					if(browse.showOpenDialog(ClientForm.this) == JFileChooser.APPROVE_OPTION) {
						jMatrixAFilename.setText(browse.getSelectedFile().getPath());
					}
				}
			});
		}
		return jBrowseA;
	}

	/**
	 * This method initializes jMatrixBFilename	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJMatrixBFilename() {
		if (jMatrixBFilename == null) {
			jMatrixBFilename = new JTextField();
			jMatrixBFilename.setSize(new Dimension(120, 20));
			jMatrixBFilename.setLocation(new Point(5, 158));
		}
		return jMatrixBFilename;
	}

	/**
	 * This method initializes jBrowseB	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBrowseB() {
		if (jBrowseB == null) {
			jBrowseB = new JButton();
			jBrowseB.setSize(new Dimension(90, 20));
			jBrowseB.setText("Browse...");
			jBrowseB.setLocation(new Point(130, 157));
			jBrowseB.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					if(browse.showOpenDialog(ClientForm.this) == JFileChooser.APPROVE_OPTION) {
						jMatrixBFilename.setText(browse.getSelectedFile().getPath());
					}
				}
			});
		}
		return jBrowseB;
	}

	/**
	 * This method initializes jResultFilename	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJResultFilename() {
		if (jResultFilename == null) {
			jResultFilename = new JTextField();
			jResultFilename.setLocation(new Point(5, 218));
			jResultFilename.setSize(new Dimension(215, 20));
		}
		return jResultFilename;
	}

	/**
	 * This method initializes jOK	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJOK() {
		if (jOK == null) {
			jOK = new JButton();
			jOK.setSize(new Dimension(100, 25));
			jOK.setText("OK");
			jOK.setLocation(new Point(59, 247));
			jOK.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					// Matrix B is required only while its field is enabled, that is, only for
					// "solve" and "calculate".
					if(jMatrixAFilename.getText().equals("") || jResultFilename.getText().equals("") || (jMatrixBFilename.isEnabled() && jMatrixBFilename.getText().equals(""))) {
						new MsgBox(ClientForm.this, "Please fill in all neccessary fields!", false);
					} else {
						// The file is relative to the working directory and is overwritten on each
						// OK. The Read Files action reads the same path.
						File command = new File("Command.txt");
						try {
							FileOutputStream fos = new FileOutputStream(command);
							OutputStreamWriter osw = new OutputStreamWriter(fos);
							PrintWriter pw = new PrintWriter(osw, true);
							// The line order matters: validateFile expects command first, then
							// inMatrix, then data or result, then result.
							pw.println("command=" + operations.getSelectedItem());
							pw.println("inMatrix=" + jMatrixAFilename.getText());
							// The data line is written whenever the B field has text, even if the
							// field is currently disabled.
							if(!jMatrixBFilename.getText().equals("")) {
								pw.println("data=" + jMatrixBFilename.getText());
							}
							pw.println("result=" + jResultFilename.getText());
							pw.close();
							// Runs the Read Files handler directly with a null event, which that
							// handler never uses. It runs after close so the file is complete on
							// disk.
							getReadFileButton().getActionListeners()[0].actionPerformed(null);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
						
					}
				}});
		}
		return jOK;
	}

	/**
	 * This method initializes jAbortButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJAbortButton() {
		if (jAbortButton == null) {
			jAbortButton = new JButton();
			jAbortButton.setPreferredSize(new Dimension(80, 26));
			jAbortButton.setEnabled(false);
			jAbortButton.setSize(new Dimension(80, 26));
			jAbortButton.setLocation(new Point(480, 5));
			jAbortButton.setText("Abort");
			jAbortButton.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					try {
						// The id is taken from the selected entry. For example, "Job 12: Running"
						// split on ":" gives "Job 12", and splitting that on " " gives "12".
						String jobID = ((String)model.get(jList.getSelectedIndex())).split(":")[0].split(" ")[1];
						// No reply is read for the Abort message.
						oos.writeObject(new KdpMessage("Abort " + jobID, guid));
						oos.flush();
						jAbortButton.setEnabled(false);
						// the list must show Aborted before Get Result, which reads the error first for an aborted job
						getStatusButton.getActionListeners()[0].actionPerformed(null);
					} catch (IOException ex) {
						new MsgBox(ClientForm.this, "Server disconnected!", false);
					}
				}
			});
		}
		return jAbortButton;
	}

	/**
	 * This method initializes jPanel3	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			GridLayout gridLayout = new GridLayout();
			// Two rows: the server address fields go above the connect, read and send buttons.
			gridLayout.setRows(2);
			jPanel3 = new JPanel();
			jPanel3.setLayout(gridLayout);
			jPanel3.add(getJPanel4(), null);
			jPanel3.add(getJPanel(), null);
		}
		return jPanel3;
	}

	/**
	 * This method initializes jPanel4	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			jServerPort = new JLabel();
			jServerPort.setText("Server Port:");
			jServerIP = new JLabel();
			jServerIP.setText("Server IP Address:");
			jPanel4 = new JPanel();
			jPanel4.setLayout(new FlowLayout());
			jPanel4.add(jServerIP, null);
			jPanel4.add(getJTextServerIP(), null);
			jPanel4.add(jServerPort, null);
			jPanel4.add(getJTextServerPort(), null);
		}
		return jPanel4;
	}

	/**
	 * This method initializes jTextServerIP	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextServerIP() {
		if (jTextServerIP == null) {
			jTextServerIP = new JTextField();
			jTextServerIP.setPreferredSize(new Dimension(150, 20));
			jTextServerIP.setText("192.168.1.10");
		}
		return jTextServerIP;
	}

	/**
	 * This method initializes jTextServerPort	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextServerPort() {
		if (jTextServerPort == null) {
			jTextServerPort = new JTextField();
			jTextServerPort.setPreferredSize(new Dimension(50, 20));
			jTextServerPort.setText("4005");
		}
		return jTextServerPort;
	}

	public static void main(String[] args) {
		new ClientForm().setVisible(true);
	}
	
	/**
	 * Builds the UI first, then loads or creates the UUID used in every message to the server.
	 */
	public ClientForm() {
		initialize();
		File guidFile = new File("guid.txt");
		// Only the first line is parsed. If reading or parsing fails, the trace is printed and
		// guid stays null.
		if(guidFile.exists()){
			try{
				FileInputStream fis = new FileInputStream(guidFile);
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(isr);
				
				String line = br.readLine();
				br.close();
				guid = UUID.fromString(line);
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A new identity is saved so that later runs present the same UUID and can list jobs
			// submitted earlier.
			guid = UUID.randomUUID();
			try{
				FileOutputStream fos = new FileOutputStream(guidFile);
				OutputStreamWriter osw = new OutputStreamWriter(fos);
				PrintWriter pw = new PrintWriter(osw, true);
				pw.println(guid.toString());
				pw.close();
			} catch (FileNotFoundException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens the object streams over the connected socket. It throws, after printing the trace, so
	 * Connect skips its flag changes when this fails.
	 */
	private void initStreams() throws IOException{
		try{
			os = server.getOutputStream();
			in = server.getInputStream();
			// The output stream is created first because the ObjectInputStream constructor blocks
			// until it reads the peer's stream header. Writing this side's header first means the
			// two sides do not wait on each other.
			oos = new ObjectOutputStream(os);
			ois = new ObjectInputStream(in);
			// Deserialization accepts only classes in kdp and its subpackages, top-level java.lang
			// classes, ArrayList and UUID. The trailing !* rejects every other class.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					"kdp.**;java.lang.*;java.util.ArrayList;java.util.UUID;!*"));
		}catch(IOException e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Returns the whole file content as bytes. The array is sized by the file length cast to int;
	 * the 20 MiB check in Read Files runs before this is called for the matrix files.
	 */
	private byte[] serializeFile(File file) throws IOException{
		byte[] result = null;
		FileInputStream fis = new FileInputStream(file);
		BufferedInputStream bis = new BufferedInputStream(fis);
		result = new byte[(int) file.length()];
		bis.read(result, 0, (int) file.length());
		bis.close();
		return result;
	}
	
	/**
	 * A null file passes, so an absent Matrix B does not fail the check. The path decides the
	 * rules: a path containing Command.txt is checked line by line as key=value entries, and any
	 * other file is checked as a numeric matrix. The loops stop at the first failure.
	 */
	private boolean validateFile(File file)  throws IOException{
		boolean ok = true;
		
		if(file == null) return true;
		
		BufferedReader reader = new BufferedReader(new FileReader(file));
		
		String text = null;
		if(file.getPath().contains("Command.txt")) {
			// Only the first four lines are checked; any further lines are not examined.
			for(int i = 0; (text = reader.readLine()) != null && ok; i++) {
				String words[] = text.trim().split("=");
				if(i == 0) {
					if(!words[0].trim().equals("command")) {
						ok = false;
					}
					// Only the six operation names offered in the combo box are accepted.
					if(!(words[1].trim().equals("solve") || words[1].trim().equals("calculate") || words[1].trim().equals("getLUDecomposition") || words[1].trim().equals("getEigenvalueDecomposition") ||words[1].trim().equals("getInverseMatrix") ||words[1].trim().equals("getMatrixDeterminant"))) {
						ok = false;
					}
				} else if(i == 1) {
					if(!words[0].trim().equals("inMatrix")) {
						ok = false;
					}
					if(!words[1].trim().endsWith(".txt")) {
						ok = false;
					}
				} else if(i == 2) {
					if(!(words[0].trim().equals("data") || words[0].trim().equals("result"))) {
						ok = false;
					}
					if(!words[1].trim().endsWith(".txt")) {
						ok = false;
					}
				} else if(i == 3) {
					if(!words[0].trim().equals("result")) {
						ok = false;
					}
					if(!words[1].trim().endsWith(".txt")) {
						ok = false;
					}
				}
			}
		} else {
			// The first row fixes the expected column count. For example, "1 2" then "3 4 5" fails
			// because 3 columns differ from 2.
			for(int dim = 0; (text = reader.readLine()) != null && ok;) {
				// Splitting on a single space turns doubled spaces into empty tokens, and an empty
				// token fails the number check below.
				String row[] = text.trim().split(" ");
				if(dim == 0){
					dim = row.length;
				} else if (dim != row.length) {
					ok = false;
				}
				for(int i = 0; i < row.length; i++){
					try{
						// Only checks that each token parses as a double; the value is discarded.
						Double.valueOf(row[i]).doubleValue();
					} catch (NumberFormatException e) {
						ok = false;
					}
				}
			}
		}
		reader.close();
		
		return ok;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
        this.setSize(637, 420);
        this.setMinimumSize(new Dimension(637, 420));
        this.setPreferredSize(new Dimension(637, 420));
        this.setContentPane(getJContentPane());
        this.setTitle("Client");
        // Closing the window disposes the frame without sending any message to the server.
        this.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e) {
				ClientForm.this.dispose();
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
			// The server fields and main buttons go north, the job list in the centre, the job
			// buttons south and the parameter form west.
			jContentPane.add(getJPanel3(), BorderLayout.NORTH);
			jContentPane.add(getJPanel1(), BorderLayout.CENTER);
			jContentPane.add(getJPanel2(), BorderLayout.SOUTH);
			jContentPane.add(getJPanelParams(), BorderLayout.WEST);
		}
		return jContentPane;
	}

	/**
	 * This method initializes getResultButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getResultButton() {
		if (getResultButton == null) {
			getResultButton = new JButton();
			getResultButton.setText("Get Result");
			getResultButton.setEnabled(false);
			getResultButton.setSize(new Dimension(92, 26));
			getResultButton.setLocation(new Point(285, 5));
			getResultButton.setActionCommand("Get Result");
			getResultButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// The job id is parsed the same way as in Abort.
						String jobID = ((String)model.get(jList.getSelectedIndex())).split(":")[0].split(" ")[1];
						oos.writeObject(new KdpMessage("GetResult " + jobID, guid));
						oos.flush();
						// The first reply is a pair of a file name and its bytes. The number of
						// readObject calls here must match what the server sends, or later replies
						// would be read out of step.
						Pair<String, byte[]> result = (Pair<String, byte[]>)ois.readObject();
						// For an aborted job the first pair is only written to disk and not shown.
						// The job's result then arrives as a second pair, read below.
						if( ((String)model.get(jList.getSelectedIndex())).split(": ")[1].equals("Aborted")) {
							if(result != null) SerializeDeserialize.deserializeFile(result.getSecond(), result.getFirst());
						} else {
							if(result != null && result.getSecond() != null) {
								SerializeDeserialize.deserializeFile(result.getSecond(), result.getFirst());
								// The file just written is reopened under the name the server
								// gave, relative to the working directory.
								File f = new File(result.getFirst());
								ResultForm rf = new ResultForm();
								rf.setVisible(true);
								rf.setBounds(100, 100, 300, 200);
								FileInputStream fis = new FileInputStream(f);
								InputStreamReader isr = new InputStreamReader(fis);
								BufferedReader br = new BufferedReader(isr);
								
								String text;
								// Each line of the file is passed in turn to the result window.
								while((text = br.readLine()) != null) {
									rf.setText(text);
								}
								br.close();
							} else {
								new MsgBox(ClientForm.this, "No result for job " + jobID, false);
							}
						}
						// This second read happens only for an aborted job. It matches the extra
						// pair the server sends in that case.
						if( ((String)model.get(jList.getSelectedIndex())).split(": ")[1].equals("Aborted")) {
							Pair<String, byte[]> res = (Pair<String, byte[]>)ois.readObject();
							if(res != null && res.getSecond() != null) {
								SerializeDeserialize.deserializeFile(res.getSecond(), res.getFirst());
								File f = new File(res.getFirst());
								ResultForm rf = new ResultForm();
								rf.setVisible(true);
								rf.setBounds(100, 100, 300, 200);
								FileInputStream fis = new FileInputStream(f);
								InputStreamReader isr = new InputStreamReader(fis);
								BufferedReader br = new BufferedReader(isr);
								
								String text;
								while((text = br.readLine()) != null) {
									rf.setText(text);
								}
								br.close();
							} else {
								new MsgBox(ClientForm.this, "No result for job " + jobID, false);
							}
						}
					} catch (IOException ex) {
						new MsgBox(ClientForm.this, "Server disconnected!", false);
					} catch (ClassNotFoundException ex) {
						ex.printStackTrace();
					}
				}
			});
		}
		return getResultButton;
	}

	/**
	 * This method initializes readFileButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getReadFileButton() {
		if (readFileButton == null) {
			readFileButton = new JButton();
			readFileButton.setText("Read Files");
			readFileButton.setActionCommand("Read Files");
			readFileButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					File command = new File("Command.txt");
					try{
						if(validateFile(command)){
							// These stay null when Command.txt lacks the matching line; the checks
							// below use null to tell one-matrix jobs from two-matrix jobs.
							File a = null;
							File b = null;
							String x = null;
							
							try {
								BufferedReader reader = new BufferedReader(new FileReader(command));
								String text = null;
								size = 0;
								while((text = reader.readLine()) != null) {
									String words[] = text.split("=");
									// The command line needs no separate handling because the
									// whole Command.txt is sent as bytes.
									if(words[0].equals("command")){
										
									} else if(words[0].equals("inMatrix")){
										a = new File(words[1]);
										// File.length returns 0 for a missing file, so a missing
										// file adds nothing to size; validateFile then fails on
										// opening it.
										size += a.length();
									} else if(words[0].equals("data")){
										b = new File(words[1]);
										size += b.length();
									} else if(words[0].equals("result")) {
										x = words[1];
									}
								}
								reader.close();
							} catch (FileNotFoundException e2) {
								new MsgBox(ClientForm.this, "File not found!", false);
							} catch (IOException e3){
								e3.printStackTrace();
							}
							
							try {
								if(validateFile(a) && validateFile(b)){
									// The limit is 20 × 1024 × 1024 = 20,971,520 bytes for the
									// matrix files combined.
									if(size < 20*1024*1024){
										byte[] comm = serializeFile(command);
										
										// A two-matrix request needs A, B and a result name; a
										// one-matrix request needs only A and a result name.
										if(a != null && b != null && x != null){
											byte[] aa = serializeFile(a);
											byte[] bb = serializeFile(b);
											request = new ClientRequest(guid, aa, bb, comm, x);
										} else if(a != null && x != null){
											byte[] aa = serializeFile(a);
											request = new ClientRequest(guid, aa, comm, x);
										}
										
										new MsgBox(ClientForm.this, "Files read successfully!", false);
										// Send Job is enabled only when a connection is open.
										// Connect enables it too if a request already exists, so
										// either order works.
										if(request != null && connected) {
											sendJobButton.setEnabled(true);
										}
									} else {
										new MsgBox(ClientForm.this, "File(s) too large!", false);
									}
								} else {
									new MsgBox(ClientForm.this, "Wrong file format!", false);
								}
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						} else {
							new MsgBox(ClientForm.this, "Wrong file format!", false);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			});
		}
		return readFileButton;
	}

	/**
	 * This method initializes getStatusButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getStatusButton() {
		if (getStatusButton == null) {
			getStatusButton = new JButton();
			getStatusButton.setText("Refresh");
			getStatusButton.setSize(new Dimension(79, 26));
			getStatusButton.setLocation(new Point(390, 5));
			getStatusButton.setEnabled(false);
			getStatusButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// The reply is a list of job id and status pairs for this client's UUID.
						oos.writeObject(new KdpMessage("getStatus", guid));
						oos.flush();
						ArrayList<Pair<Integer, TaskStatus>> statuses = (ArrayList<Pair<Integer, TaskStatus>>) ois.readObject();
						model.clear();
						// Entries are rebuilt in the order the server sends them, so any earlier
						// selection is lost.
						for(Pair<Integer, TaskStatus> status: statuses){
							model.addElement("Job " + status.getFirst().toString() + ": " + status.getSecond().toString());
						}
						getStatusButton.setEnabled(true);
					} catch (IOException ex) {
						new MsgBox(ClientForm.this, "Server disconnected!", false);
					} catch (ClassNotFoundException ex) {
						ex.printStackTrace();
					}
				}
			});
		}
		return getStatusButton;
	}

	/**
	 * This method initializes sendJobButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSendJobButton() {
		if (sendJobButton == null) {
			sendJobButton = new JButton();
			sendJobButton.setText("Send Job");
			sendJobButton.setEnabled(false);
			sendJobButton.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					try {
						// Sending is a two-step exchange: the size is announced first, and the
						// request is sent only if the server replies "recOK".
						oos.writeObject(new KdpMessage("Size " + Long.toString(size), guid));
						oos.flush();
						KdpMessage km = (KdpMessage) ois.readObject();
						String okToSend = km.getBody();
						if(okToSend.equals("recOK")) {
							oos.writeObject(request);
							oos.flush();
							KdpMessage response = (KdpMessage) ois.readObject();
							// The reply body is the new job id. The entry is added locally as
							// Ready without asking the server for its status.
							model.addElement("Job " + response.getBody() + ": Ready");
							getStatusButton.setEnabled(true);
						} else{
							new MsgBox(ClientForm.this, "Server overload", false);
						}
					} catch (SocketException e2){
						new MsgBox(ClientForm.this, "Connection fucked up!", false);
						try {
							server.close();
						} catch (IOException e1) {
							new MsgBox(ClientForm.this, "Server disconnected!", false);
						}
					} catch (IOException e1) {
						new MsgBox(ClientForm.this, "Server disconnected!", false);
					} catch (ClassNotFoundException e2) {
						e2.printStackTrace();
					}
				}});
		}
		return sendJobButton;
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
			connectButton.setSelected(true);
			connectButton.setEnabled(true);
			connectButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					try {
						// The host and port are read from the text fields each time Connect is
						// pressed.
						server = new Socket(jTextServerIP.getText(), Integer.parseInt(jTextServerPort.getText()));
						initStreams();
						connected = true;
						if(request != null) sendJobButton.setEnabled(true);
						disconnectButton.setEnabled(true);
						connectButton.setEnabled(false);
						
						// Fetches the job list straight away so that jobs submitted under the same
						// UUID in earlier sessions appear.
						oos.writeObject(new KdpMessage("getStatus", guid));
						oos.flush();
						ArrayList<Pair<Integer, TaskStatus>> statuses = (ArrayList<Pair<Integer, TaskStatus>>) ois.readObject();
						model.clear();
						for(Pair<Integer, TaskStatus> status: statuses){
							model.addElement("Job " + status.getFirst().toString() + ": " + status.getSecond().toString());
						}
						// Refresh is enabled only if jobs exist; Send Job enables it after the
						// first submission.
						if(model.getSize() != 0){
							getStatusButton.setEnabled(true);
						} else {
							getStatusButton.setEnabled(false);
						}
					} catch (ConnectException e1){
						new MsgBox(ClientForm.this, "Connection error", false);
					} catch (IOException e2){
						e2.printStackTrace();
					} catch (ClassNotFoundException e3){
						e3.printStackTrace();
					}
				}});
		}
		return connectButton;
	}

	/**
	 * This method initializes disconnectButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getDisconnectButton() {
		if (disconnectButton == null) {
			disconnectButton = new JButton();
			disconnectButton.setText("Disconnect");
			disconnectButton.setEnabled(false);
			disconnectButton.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					try {
						// The server must confirm with "disconnectOK" before the socket is closed.
						// If it does not, the connection stays open and the buttons are left
						// unchanged.
						oos.writeObject(new KdpMessage("disconnect", guid));
						oos.flush();
						
						KdpMessage response = (KdpMessage) ois.readObject();
						if(response.getBody().equals("disconnectOK")){
							new MsgBox(ClientForm.this, "Disconnect succeded", false);
							// The stream fields keep their old objects; the next Connect replaces
							// them through initStreams.
							server.close();
							server = null;
							connected = false;
							connectButton.setEnabled(true);
							disconnectButton.setEnabled(false);
							getStatusButton.setEnabled(false);
							sendJobButton.setEnabled(false);
							getResultButton.setEnabled(false);
						} else {
							new MsgBox(ClientForm.this, "Disconnect failed", false);
						}
					} catch (SocketException e3){
						// On a socket error the socket is closed and only Connect and Disconnect
						// are reset; the other buttons keep their state.
						new MsgBox(ClientForm.this, "Conection lost", false);
						try {
							server.close();
							server = null;
							connectButton.setEnabled(true);
							disconnectButton.setEnabled(false);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ClassNotFoundException e2){
						e2.printStackTrace();
					}
				}});
		}
		return disconnectButton;
	}

}
