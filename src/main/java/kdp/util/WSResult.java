/*
 * Output bytes a station returns for a task id; WS_Thread stores them in TaskBuffer and reports
 * that task done to WSList.
 */
package kdp.util;

import java.io.Serializable;

public class WSResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte[] result;
	private int taskId;

	public WSResult(byte[] result, int taskId) {
		this.result = result;
		this.taskId = taskId;
	}

	public byte[] getResult() {
		return result;
	}

	public int getTaskId() {
		return taskId;
	}
}
