/*
 * Connects a work station to a server and carries out the tasks it sends. connect must be called
 * first: it opens the socket and the object streams and performs the login handshake. work then
 * reads objects in a loop until the connection fails. Each task sets up a Connector to the other
 * stations it lists, and that Connector is reused while later tasks list the same stations. A main
 * task followed by "start" gets its own WSThread. The thread list and the output stream are shared
 * with those threads and locked on use, and the display methods are synchronized.
 */
package kdp.ws;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JTextArea;

import kdp.util.KdpMessage;
import kdp.util.Pair;
import kdp.util.WSTask;

import rs.ac.bg.etf.kdp.math.Connector;
import rs.ac.bg.etf.kdp.math.Creator;

public class WorkStation {
	private Socket server;
	private OutputStream os = null;
	private ObjectOutputStream oos = null;
	private InputStream is = null;
	private ObjectInputStream ois = null;
	private int equationPort;
	private UUID uuid;
	private String serverIP;
	private int serverPort;
	private JTextArea textArea;
	private JButton connectButton;
	/**
	 * Set from the local host lookup in the constructor, and stays empty if that lookup fails.
	 */
	private String myIP = "";
	/**
	 * Holds the running task threads. work adds each thread and the thread removes itself; every
	 * access locks on this list.
	 */
	private ArrayList<WSThread> threads = new ArrayList<WSThread>();
	/**
	 * Rebuilt by InitConnector for each new topology, and null until the first task arrives.
	 */
	private Connector connector;
	
	public WorkStation(int eqPort, String serverIP, int serverPort, JTextArea textArea, JButton button){
		equationPort = eqPort;
		this.textArea = textArea;
		this.connectButton = button;
		this.serverIP = serverIP;
		this.serverPort = serverPort;
		try {
			InetAddress thisIp =InetAddress.getLocalHost();
			myIP = thisIp.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loads or creates the persistent identifier that connect sends in the login greeting.
		initGuid();
	}
	
	public int getEqationPort(){
		return equationPort;
	}
	
	public void setEqationPort(int eqationPort) {
		equationPort = eqationPort;
	}

	public void work(){
		try{
			Object o;
			boolean isConnected = false;
			// Holds the other stations' "address:port" strings in the current connector, as
			// returned by InitConnector.
			ArrayList<String> currentTopology = new ArrayList<String>();
			while(true){
				o = ois.readObject();
					if(o instanceof WSTask){
						WSTask task = (WSTask) o;
						
						displayTextNewLine("New task received: " + task);
						
						// A task that lists a different set of stations makes work disconnect and
						// empty the old connector before a new one is built.
						if(isConnected && !IsSameTopology(currentTopology, task)){
							displayTextNewLine("Different Topology", Color.GREEN);
							ResetConnector(currentTopology);
							System.out.println("After reset: " + connector.isConnected());
							isConnected = false;
						}
						if(!isConnected){
							currentTopology = InitConnector(task);
							System.out.println("After init connector: " + connector.isConnected());
							isConnected = true;
						}
						// recOK acknowledges the task only when the connector reports it is
						// connected; otherwise no reply is sent for this task.
						if(connector.isConnected()){
							synchronized(oos){
								oos.writeObject(new KdpMessage("recOK"));
								oos.flush();
							}
						}
						// For a main task the loop blocks on the next object. Only a "start"
						// message is answered with recOK and starts the thread; any other object
						// is read and dropped, and the task never runs.
						if(task.isMain()){
							Object obj = ois.readObject();
							if(obj instanceof KdpMessage)
								if(((KdpMessage) obj).getBody().equals("start")){
									//KOMANDA ZA POCETAK RADA
									synchronized(oos){
										oos.writeObject(new KdpMessage("recOK"));
										oos.flush();
									}
									WSThread thread = new WSThread(task, oos, this);
									// The thread is added under the lock before it starts, so a
									// reset that follows can interrupt it and its own RemoveThread
									// call can find it.
									synchronized(threads){
										threads.add(thread);
									}
									thread.start();
									
								}
						}
				}else if(o instanceof KdpMessage){
					KdpMessage msg = (KdpMessage) o;
					// A reset interrupts the running threads, which then discard their results,
					// and tears down the connector so that the next task builds a new one.
					if(msg.getBody().equals("reset")){
							InterruptAllThreads();
							if(connector != null) ResetConnector(currentTopology);
							isConnected = false;
							displayTextNewLine("RESET", Color.RED);
					}
				}
			}
		} catch (SocketException e){
			displayTextNewLine("Server disconnected.", Color.RED);
			if(connectButton != null) connectButton.setEnabled(true);
		} catch (Exception e) {
			displayTextNewLine("Could not connect to server", Color.RED);
			if(connectButton != null) connectButton.setEnabled(true);
			e.printStackTrace();
		} finally {
			// Closing the socket also closes its streams. These closes run whichever way the loop
			// ended.
			try {
				server.close();
				ois.close();
				oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void connect(String maxJobs)throws UnknownHostException, IOException, ClassNotFoundException, SocketTimeoutException{
		server = new Socket(serverIP, serverPort);
		// The 10 second read timeout limits how long the handshake waits for the server's reply.
		server.setSoTimeout(10000);
		
		initStreams(server);
		
		// Login order is the greeting with the uuid, then max jobs, then the equation port, each
		// flushed; the body of the server's single reply is then shown.
		oos.writeObject(new KdpMessage("Workstation Connected", uuid));
		oos.flush();
		
		oos.writeObject(new KdpMessage(maxJobs+""));
		oos.flush();
		
		oos.writeObject(new KdpMessage(equationPort + ""));
		oos.flush();
		
		displayTextNewLine(((KdpMessage)ois.readObject()).getBody());
		
		// Zero means no timeout, so the blocking reads in work can wait for as long as the server
		// stays idle.
		server.setSoTimeout(0);

	}
	
	/**
	 * Disconnects, then removes each recorded host after splitting its entry at the colon; for
	 * example, "ws2:50111" gives host ws2 and port 50111. Afterwards it logs any hosts the
	 * connector still lists.
	 */
	private void ResetConnector(ArrayList<String> currentTopology) {
		connector.disconnect();
		displayTextNewLine("Connector Disconnected...", Color.RED);
		for (String temp : currentTopology) {
			String ip = temp.split(":")[0];
			int port = Integer.parseInt(temp.split(":")[1]);
			connector.removeHost(ip, port);
			displayTextNewLine("~~~~~~~~ " +ip+ " removed from connector", Color.RED);
		}
		List<String> conn = connector.getConnecttedHostList();
		for (String c : conn) {
			displayTextNewLine("************ Still connected "+ c);
		}
	}
	
	/**
	 * Keeps one identity across runs: the first line of wsguid.txt in the working directory is
	 * parsed as the UUID. If the file is absent, a random UUID is created and saved there. Returns
	 * false when reading, parsing or writing fails, and a failed read leaves uuid null.
	 */
	private boolean initGuid(){
		File guidFile = new File("wsguid.txt");
		if(guidFile.exists()){
			try{
			FileInputStream fis = new FileInputStream(guidFile);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			String line = br.readLine();
			br.close();
			uuid = UUID.fromString(line);
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}else{
			uuid = UUID.randomUUID();
			
			try{
				FileOutputStream fos = new FileOutputStream(guidFile);
				OutputStreamWriter osw = new OutputStreamWriter(fos);
				PrintWriter pw = new PrintWriter(osw, true);
				pw.println(uuid.toString());
				pw.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds a new connector with every listed station whose address doesn't contain this
	 * station's IP, then sets the equation port and connects. Returns those hosts as
	 * "address:port" strings for later comparison and reset.
	 */
	private ArrayList<String> InitConnector(WSTask task) {
		ArrayList<String> result = new ArrayList<String>();
		connector = Creator.createConnector();
		for (Pair<String, Integer> tempHost : task.getAvailStations()) {
			if(!tempHost.getFirst().contains(myIP)){
				connector.addHost(tempHost.getFirst(), tempHost.getSecond());
				displayTextNewLine("Added new host " + tempHost.getFirst());
				result.add(tempHost.getFirst() + ":" + tempHost.getSecond());
			}
		}
		connector.setPort(equationPort);
		connector.connect();
		displayTextNewLine("Connector connected");
		return result;
	}
	
	/**
	 * Same topology means the task lists exactly one more station than current, namely this
	 * station. Every other entry must also appear in current as "address:port". For example,
	 * current ["a:1","b:2"] matches a task listing a:1, b:2 and this station, but not one listing
	 * a:1, c:3 and this station.
	 */
	public boolean IsSameTopology(ArrayList<String> current, WSTask task){
		if(current.size() + 1 != task.getAvailStations().size())
			return false;
		for (Pair<String, Integer> tempHost : task.getAvailStations()) {
			if(myIP.contains(tempHost.getFirst()))
				continue;
			String testingString = tempHost.getFirst() + ":" + tempHost.getSecond();
			if(!current.contains(testingString))
				return false;
		}
		return true;
	}
	
	/**
	 * Every display method is synchronized on the station because task threads and work log at the
	 * same time. With no text area, as in console mode, text goes only to standard output.
	 * setForeground recolors all text in the area, not only the appended part.
	 */
	public synchronized void displayText(String text){
		if(textArea != null){
			this.textArea.setForeground(Color.BLACK);
			this.textArea.append(text);
		}
		System.out.print(text);
	}
	
	public synchronized void displayText(double d){
		if(textArea != null){
			this.textArea.setForeground(Color.BLACK);
			this.textArea.append(d+"");
		}
		System.out.print(d);
	}
	
	public synchronized void displayTextNewLine(String text){
		if(textArea != null){
			this.textArea.setForeground(Color.BLACK);
			this.textArea.append(text + "\n");
		}
		System.out.println(text);
	}
	
	public synchronized void displayTextNewLine(double d){
		if(textArea != null){
			this.textArea.setForeground(Color.BLACK);
			this.textArea.append(d+"\n");
		}
		System.out.println(d);
	}
	
	public synchronized void displayText(String text, java.awt.Color color){
		if(textArea != null){
			this.textArea.setForeground(color);
			this.textArea.append(text);
		}
		System.out.print(text);
	}
	
	public synchronized void displayText(double d, java.awt.Color color){
		if(textArea != null){
			this.textArea.setForeground(color);
			this.textArea.append(d+"");
		}
		System.out.print(d);
	}
	
	public synchronized void displayTextNewLine(String text, java.awt.Color color){
		if(textArea != null){
			this.textArea.setForeground(color);
			this.textArea.append(text + "\n");
		}
		System.out.println(text);
	}
	
	public synchronized void displayTextNewLine(double d, java.awt.Color color){
		if(textArea != null){
			this.textArea.setForeground(color);
			this.textArea.append(d+"\n");
		}
		System.out.println(d);
	}
	
	/**
	 * The output stream is created first because its constructor writes the stream header. The
	 * input stream's constructor blocks until it reads the server's header, so the reverse order
	 * could hang if the server did the same.
	 */
	private void initStreams(Socket server)throws IOException{
		os = server.getOutputStream();
		oos = new ObjectOutputStream(os);
		
		is = server.getInputStream();
		ois = new ObjectInputStream(is);
	}
	
	/**
	 * Matches threads by Thread id. The method returns right after removing, so the iterator is
	 * never advanced after the list changes.
	 */
	public void RemoveThread(WSThread thread){
		synchronized (threads) {
			WSThread temp;
			Iterator<WSThread> iterator = threads.iterator();
			while(iterator.hasNext()){
				temp = iterator.next();
				if(temp.getId() == thread.getId()){
					threads.remove(temp);
					return;
				}
			}
		}		
	}
	
	/**
	 * Interrupting only sets each thread's flag; WSThread checks that flag after its computation.
	 */
	private void InterruptAllThreads(){
		synchronized (threads) {
			for (WSThread temp : threads) {
				temp.interrupt();
			}
		}
	}
}
