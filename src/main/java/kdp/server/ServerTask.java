/*
 * Holds one client job on the server. The constructor takes the request's arrays, file name and
 * client id by reference and draws a task id from a counter shared by every instance. Status,
 * result, error and main station are filled in later through plain setters. Status is volatile, so
 * a change made on one thread is seen by threads that only read it.
 */
package kdp.server;

import java.util.UUID;

import kdp.client.ClientRequest;
import kdp.util.TaskStatus;

/**
 * A client's job as the server keeps it; task ids increase across all clients.
 */
public class ServerTask {
	private static int lastID = 0;

	private int taskID;
	private byte[] a;
	private byte[] b;
	private byte[] command;
	private String returnFileName;
	private UUID clientUUID;
	private UUID mainWS;
	/**
	 * Every new task begins as Ready.
	 */
	private volatile TaskStatus status = TaskStatus.Ready;
	private byte[] result;
	private byte[] error;

	/**
	 * Synchronized on the class so two tasks built at once never get the same id; the
	 * pre-increment makes the first id 1.
	 */
	private static synchronized int NextID() {
		return ++lastID;
	}

	public ServerTask(ClientRequest request) {
		taskID = NextID();
		a = request.getA();
		b = request.getB();
		command = request.getCommand();
		returnFileName = request.getResultFile();
		clientUUID = request.getId();
	}

	public int getTaskID() {
		return taskID;
	}

	public byte[] getA() {
		return a;
	}

	public byte[] getB() {
		return b;
	}

	public byte[] getCommand() {
		return command;
	}

	public String getReturnFileName() {
		return returnFileName;
	}

	public UUID getClientUUID() {
		return clientUUID;
	}

	public TaskStatus getStatus() {
		return status;
	}

	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	public byte[] getResult() {
		return result;
	}

	public void setResult(byte[] result) {
		this.result = result;
	}

	public byte[] getError() {
		return error;
	}

	public void setError(byte[] error) {
		this.error = error;
	}

	public void setMainWS(UUID mainWS) {
		this.mainWS = mainWS;
	}

	public String toString() {
		return "Task " + taskID + " (" + returnFileName + ", main WS " + mainWS + ")";
	}
}
