/*
 * Error bytes a station returns for a task id; WS_Thread stores them in TaskBuffer and reports the
 * task done to WSList.
 */
package kdp.util;

import java.io.Serializable;

public class WSError implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte[] error;
	private int taskId;

	public WSError(byte[] error, int taskId) {
		this.error = error;
		this.taskId = taskId;
	}

	public byte[] getError() {
		return error;
	}

	public int getTaskId() {
		return taskId;
	}
}
