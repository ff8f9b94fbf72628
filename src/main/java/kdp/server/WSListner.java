/*
 * Accepts worker station connections on a port and gives each socket to its own WS_Thread, which
 * shares the station and task lists. A failure while setting up one connection closes that socket,
 * and the loop keeps accepting.
 */
package kdp.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JTextArea;

public class WSListner extends Thread {
	// Shared memory
	private WSList wsList = null;
	private TaskBuffer taskList = null;
	// instance
	private int port;
	private JTextArea textArea;

	public WSListner(WSList wsl, TaskBuffer tb, int port) {
		this.wsList = wsl;
		this.taskList = tb;
		this.port = port;
	}
	
	public WSListner(WSList wsl, TaskBuffer tb, int port, JTextArea textArea) {
		this.wsList = wsl;
		this.taskList = tb;
		this.port = port;
		this.textArea = textArea;
	}

	public void run() {
		System.out.println("WS Listner started");
		ServerSocket server = null;
		try {
			server = new ServerSocket(port);
			while (true) {
				Socket client = null;
				try {
					client = server.accept();
					// Reads on this socket time out after ten seconds.
					client.setSoTimeout(10000); // 10s
					System.out.println("WS accepted" + client.toString());
					WS_Thread serverThread = new WS_Thread(client, wsList, taskList);
					serverThread.start();
				} catch (Exception e) {
					e.printStackTrace();
					try {
						if (client != null) client.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			// Reached when the server socket cannot be opened, which ends the listener.
			e.printStackTrace();
		} finally {
			if (server != null) {
				try {
					server.close();
					System.out.println("WS Listner stoped");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}
}
