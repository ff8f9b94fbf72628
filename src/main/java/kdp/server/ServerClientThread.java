/*
 * Serves one connected client over object streams until it disconnects, times out or the socket
 * fails. A ClientRequest becomes a ServerTask that is added to the shared TaskBuffer, and the new
 * task ID is sent back. KdpMessage bodies are matched by substring to ask for statuses, results,
 * an abort or a space check. The input stream only lets through classes from the kdp packages,
 * java.lang, java.util and java.math. The socket is closed in every exit path.
 */
package kdp.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.InvalidClassException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import kdp.client.ClientRequest;
import kdp.util.KdpMessage;
import kdp.util.LogWriter;
import kdp.util.TaskStatus;

public class ServerClientThread extends Thread {
	Socket client;
	TaskBuffer taskBuffer = null;
	OutputStream outputStream = null;
	InputStream inputStream = null;
	ObjectInputStream iStream = null;
	ObjectOutputStream oStream = null;

	public ServerClientThread(Socket client, TaskBuffer buffer) {
		this.client = client;
		taskBuffer = buffer;
	}

	@Override
	public void run() {

		try {
			init();

			while (true) {
				Object o = iStream.readObject();
				// Clearing the timeout means that after the first object arrives, the thread can
				// wait forever for the next request.
				client.setSoTimeout(0);
				if (o instanceof ClientRequest) {
					ClientRequest req = (ClientRequest)o;
					ServerTask sTask = new ServerTask(req);
					System.out.println("New Server Task: " + sTask.toString() + " from " + client.getInetAddress()
							+ " (" + req.getId() + ")");
					LogWriter.writeln("New Server Task: " + sTask.toString() + " from " + client.getInetAddress() + " ("
							+ req.getId() + ")");
					taskBuffer.AddTask(sTask);
					// The reply is the task ID as text, so the client can use it later in
					// GetResult or Abort messages.
					oStream.writeObject(new KdpMessage(sTask.getTaskID() + ""));
					oStream.flush();
					continue;
				}

				if(o instanceof KdpMessage) {
					KdpMessage msg = (KdpMessage)o;
					// Bodies are matched with contains, in this order, so a body that holds
					// "disconnect" is handled as a disconnect even if it also holds another
					// keyword.
					if(msg.getBody().contains("disconnect")) {
						System.out.println("Client " + client.getInetAddress() + "disconnected");
						oStream.writeObject(new KdpMessage("disconnectOK"));
						oStream.flush();
						break;
					}
					if(msg.getBody().contains("getStatus")) {
						oStream.writeObject(taskBuffer.GetStatusesByClientUUID(msg.getId()));
						oStream.flush();
						continue;
					}
					if(msg.getBody().contains("GetResult")) {
						System.out.println("Result requested from" + client.getInetAddress());
						// The ID is the second space-separated word, so "GetResult 7" gives task
						// 7.
						int taskID = Integer.parseInt(msg.getBody().split(" ")[1]);
						
						ServerTask resultTask = taskBuffer.GetTaskByID(taskID);
						// For an Aborted task the error pair is written first, then the result
						// pair, so the client receives two objects.
						if (resultTask != null && resultTask.getStatus() == TaskStatus.Aborted) {
							oStream.writeObject(taskBuffer.GetErrorForClient(msg.getId(), taskID));
							oStream.flush();
						}
						// GetResultForClient removes the task once it is finished, so asking again
						// for the same ID returns null.
						oStream.writeObject(taskBuffer.GetResultForClient(msg.getId(), taskID));
						oStream.flush();
						continue;
					}
					if(msg.getBody().contains("Abort")) {
						System.out.println("Job aborted from " + client.getInetAddress());
						int taskID = Integer.parseInt(msg.getBody().split(" ")[1]);
						ServerTask abortTask = taskBuffer.GetTaskByID(taskID);
						// An unknown ID is ignored, and no reply is sent for an abort.
						if (abortTask != null) taskBuffer.ChangeTaskStatus(abortTask, TaskStatus.Aborted);
						continue;
						
					}
					if(msg.getBody().contains("Size")) {
						long size = Long.parseLong(msg.getBody().split(" ")[1]);
						// For the body "Size 1000", the client is told recOK only if 1000 bytes
						// fit within 524288000 minus the bytes already held by the buffer.
						if(size > 524288000L - taskBuffer.getSize()) {
							oStream.writeObject(new KdpMessage("notOK"));
						}
						else {
							oStream.writeObject(new KdpMessage("recOK"));
						}
						oStream.flush();
						continue;
					}
					
					// Any other KdpMessage, or an object of another accepted class, gets no reply.
					continue;
				}

			}

		}
		catch (SocketTimeoutException stoe) {
			System.err.println("Timeout for " + client.getInetAddress());
		}
		catch (SocketException se){
			System.err.println("Client " + client.getInetAddress() + " lost");
		}
		catch (Exception e) {

			e.printStackTrace();

		} finally {
			System.out.println("Server Client Thread: finished");
			this.close();
		}
	}

	private void init() throws IOException {
		inputStream = client.getInputStream();
		outputStream = client.getOutputStream();
		// The output stream is created first because each ObjectInputStream constructor blocks
		// until it reads the peer's stream header.
		oStream = new ObjectOutputStream(outputStream);
		iStream = new ObjectInputStream(inputStream) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isAcceptedClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "class not accepted");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Array names are stripped of every leading "[". A single letter left over means a primitive
	 * array and is accepted. For example "[[Ljava.lang.String;" becomes "java.lang.String". The
	 * package is then everything before the last dot and must match exactly, so
	 * java.util.concurrent classes are refused.
	 */
	private static boolean isAcceptedClass(String name) {
		String n = name;
		if (n.startsWith("[")) {
			while (n.startsWith("[")) {
				n = n.substring(1);
			}
			if (n.length() == 1) {
				return true;
			}
			if (!n.startsWith("L") || !n.endsWith(";")) {
				return false;
			}
			n = n.substring(1, n.length() - 1);
		}
		if (n.startsWith("kdp.")) {
			return true;
		}
		int dot = n.lastIndexOf('.');
		String pkg = dot < 0 ? "" : n.substring(0, dot);
		return pkg.equals("java.lang") || pkg.equals("java.util") || pkg.equals("java.math");
	}

	private void close() {
		if (client != null) {
			try {
				client.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

		}
	}
}
