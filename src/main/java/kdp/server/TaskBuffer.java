/*
 * Holds every server task in one list shared by client threads and other server code, with all
 * public methods synchronized on the buffer. The size field keeps a running byte count of the held
 * tasks. It is added to in AddTask and taken off only when GetResultForClient removes a finished
 * task. GetFirstReadyOrFailed blocks in wait until a task is Ready or Failed. AddTask,
 * ChangeTaskStatus and SetAsFailed call notifyAll to wake it.
 */
package kdp.server;

import java.util.ArrayList;
import java.util.UUID;

import kdp.util.LogWriter;
import kdp.util.Pair;
import kdp.util.TaskStatus;
import kdp.util.WSError;
import kdp.util.WSResult;

public class TaskBuffer {

	private ArrayList<ServerTask> buffer = new ArrayList<ServerTask>();
	/**
	 * This is the sum of the lengths of A, B (0 when B is null) and the command over the held
	 * tasks, so a task with 100-, 50- and 10-byte parts adds 160.
	 */
	private long size;
	
	public long getSize() {
		return size;
	}

	public TaskBuffer() {
	}

	public synchronized void AddTask(ServerTask task) {
		buffer.add(task);
		size += task.getA().length + (task.getB() != null ? task.getB().length : 0) + task.getCommand().length ;
		notifyAll();
	}

	public synchronized ServerTask GetTaskByID(int ID) {
		for (ServerTask task : buffer) {
			if (task.getTaskID() == ID) {
				return task;
			}
		}
		return null;
	}

	public synchronized ArrayList<Pair<Integer, TaskStatus>> GetStatusesByClientUUID(UUID uuid) {
		ArrayList<Pair<Integer, TaskStatus>> result = new ArrayList<Pair<Integer, TaskStatus>>();
		for (ServerTask task : buffer) {
			if (task.getClientUUID().equals(uuid)) {
				result.add(new Pair<Integer, TaskStatus>(task.getTaskID(), task.getStatus()));
			}
		}
		return result;
	}

	/**
	 * The list is scanned from the start, so the earliest Ready or Failed task wins. The method
	 * returns null only when the waiting thread is interrupted.
	 */
	public synchronized ServerTask GetFirstReadyOrFailed() {
		
		try {
			while (true) {
				for (ServerTask task : buffer) {

					if (task.getStatus() == TaskStatus.Ready || task.getStatus() == TaskStatus.Failed) {
						return task;
					}
				}
				System.out.println("Waiting for new task...");
				wait();
			}
		} catch (InterruptedException e) {

			e.printStackTrace();
			return null;
		}
	}

	public synchronized void ChangeTaskStatus(ServerTask task, TaskStatus newStatus) {
		for (ServerTask temp : buffer) {
			if (temp.getTaskID() == task.getTaskID()) {
				// A task that is already Done is never moved back to Running.
				if (newStatus == TaskStatus.Running && temp.getStatus() == TaskStatus.Done) {
					continue;
				}

				temp.setStatus(newStatus);
				LogWriter.writeln("Task " + temp.getTaskID() + " changed to " + newStatus);
				notifyAll();
				break;
			}
		}
	}

	public synchronized void StoreResult(WSResult result) {
		for (ServerTask task : buffer) {
			if (task.getTaskID() == result.getTaskId()) {
				task.setResult(result.getResult());
				// An aborted task keeps its Aborted status, but the late result is still stored.
				if (task.getStatus() != TaskStatus.Aborted) {
					task.setStatus(TaskStatus.Done);
				}
			}
		}
	}

	public synchronized void StoreError(WSError error) {
		for (ServerTask task : buffer) {
			if (task.getTaskID() == error.getTaskId()) {
				task.setError(error.getError());
				task.setStatus(TaskStatus.Aborted);
			}
		}
	}

	public synchronized void SetAsFailed(ArrayList<Integer> taskIDs) {
		for (ServerTask task : buffer) {
			if (taskIDs.contains(task.getTaskID())) {
				task.setStatus(TaskStatus.Failed);
			}
		}
		// Waking waiters lets GetFirstReadyOrFailed pick up the failed tasks so they can be sent
		// out again.
		notifyAll();
	}

	public synchronized Pair<String, byte[]> GetResultForClient(UUID uuid, int id) {
		for (ServerTask task : buffer) {
			if (task.getClientUUID().equals(uuid)) {
				if (task.getTaskID() == id) {
					if (task.getStatus() == TaskStatus.Done || task.getStatus() == TaskStatus.Failed
							|| task.getStatus() == TaskStatus.Aborted) {
						Pair<String, byte[]> res = new Pair<String, byte[]>(task.getReturnFileName(), task.getResult());
						// Returning right after removing the task ends the for-each loop before it
						// can step over the changed list.
						buffer.remove(task);
						size -=  task.getA().length + (task.getB() != null ? task.getB().length : 0) + task.getCommand().length ;
						return res;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The error is returned only to the owning client, and the task stays in the buffer, so the
	 * result request that follows can still remove it.
	 */
	public synchronized Pair<String, byte[]> GetErrorForClient(UUID uuid, int id) {
		for (ServerTask task : buffer) {
			if (task.getClientUUID().equals(uuid)) {
				if (task.getTaskID() == id) {
					if (task.getError() != null) {
						Pair<String, byte[]> err = new Pair<String, byte[]>("error" + task.getTaskID() + ".txt",
								task.getError());
						return err;
					}
				}
			}
		}
		return null;
	}
}
