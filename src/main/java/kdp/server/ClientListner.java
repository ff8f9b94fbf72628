/*
 * Accepts client connections on the given port in an endless loop and starts a new
 * ServerClientThread for each accepted socket, all sharing the same TaskBuffer. A failure while
 * accepting or starting one connection closes only that socket, and the loop keeps accepting. An
 * IOException from opening the server socket ends run, and the finally block closes the socket if
 * it was opened. Status messages go to standard output.
 */
package kdp.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JTextArea;

public class ClientListner extends Thread {
	private TaskBuffer taskBuffer = null;
	private int port;

	public ClientListner(TaskBuffer taskBuffer, int port) {
		this.taskBuffer = taskBuffer;
		this.port = port;
	}

	/**
	 * constructor taking a text area; the text area is not used,
	 * event information is printed to standard output
	 * 
	 * @param taskBuffer
	 * @param port
	 *            port number to bind
	 * @param textArea
	 *            ignored
	 */
	public ClientListner(TaskBuffer taskBuffer, int port, JTextArea textArea) {
		this.taskBuffer = taskBuffer;
		this.port = port;
	}

	@Override
	public void run() {
		displayText("Client Listener started");
		ServerSocket server = null;
		try {
			server = new ServerSocket(port);
			while (true) {
				Socket client = null;
				try {

					client = server.accept();
					// The 20-second read timeout covers the handler's stream setup and its first
					// read; ServerClientThread sets it back to 0 once the first object arrives.
					client.setSoTimeout(20000);
					displayText("Client accepted " + client.toString());
					ServerClientThread serverThread = new ServerClientThread(client, taskBuffer);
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
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		finally {
			if (server != null) {
				try {
					server.close();
					displayText("Client Listener stoped");
				} catch (IOException e) {

					e.printStackTrace();
				}

			}
		}
	}

	private void displayText(String s) {
		System.out.println(s);
		
	}
}
