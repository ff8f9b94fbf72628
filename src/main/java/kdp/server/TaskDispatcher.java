/*
 * Runs an endless loop that hands one task at a time to the connected worker stations and starts
 * it. Each round picks a main station with spare capacity and takes the next ready or failed task.
 * It sends the full task to the main station and only the address list to every other usable
 * station, then waits for each one to acknowledge. If all of them do, the main station is sent
 * "start" and must acknowledge again. Any failure sends "reset" to the stations already reached
 * and marks the task Failed.
 */
package kdp.server;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import kdp.util.KdpMessage;
import kdp.util.LogWriter;
import kdp.util.Pair;
import kdp.util.TaskStatus;
import kdp.util.WSTask;

public class TaskDispatcher extends Thread {

	private TaskBuffer taskList = null;
	private WSList wsList = null;
	private Object syncObj = null;

	public TaskDispatcher(TaskBuffer tb, WSList wsl, Object so) {
		this.taskList = tb;
		this.wsList = wsl;
		this.syncObj = so;
		this.setName("Task Dispatcher");
	}

	public void run() {
		try {
			ServerTask currentTask;
			System.out.println("Dispatcher started");
			// interrupted() is the static check on the current thread and clears the flag as it
			// reads it.
			while (!this.interrupted()) {
				WSInfo mainWS = wsList.GetMFMainWS();
				currentTask = taskList.GetFirstReadyOrFailed();
				System.out.println("------------------------------");
				System.out.println("Dispatcher selected  " + currentTask.toString());
				ArrayList<Pair<String, Integer>> topology = new ArrayList<Pair<String, Integer>>();
				ArrayList<WSInfo> currentWSs = wsList.GetTopology(topology);
				HashMap<UUID, WSInfo> wsDONE = new HashMap<UUID, WSInfo>();
				taskList.ChangeTaskStatus(currentTask, TaskStatus.Scheduled);
				// The whole send, acknowledge and start exchange runs under syncObj, so other code
				// locking the same object cannot interleave with it.
				synchronized (syncObj) {
					try {
						WSTask task;
						for (WSInfo info : currentWSs) {
							boolean isMain = false;
							if (info.equals(mainWS)) {
								task = new WSTask(currentTask.getTaskID(), currentTask.getA(), currentTask.getB(), currentTask.getCommand(),
										currentTask.getReturnFileName(), topology);
								isMain = true;
							} else {
								task = new WSTask(topology);
							}
							// The state is set before the write so that a quick acknowledgement
							// setting Fine is not overwritten afterwards.
							info.setState(WSState.WaitForAck);
							info.getOStream().writeObject(task);
							info.getOStream().flush();
							wsList.AssignTask(info.getWsUUID(), currentTask.getTaskID(), isMain);
							if (isMain) {
								currentTask.setMainWS(mainWS.getWsUUID());
							}
							// Records every station that was sent the task, so a later reset
							// reaches only those stations.
							wsDONE.put(info.getWsUUID(), info);
						}
						System.out.println("Dispatcher: " + currentTask.getTaskID() + " sent to " + mainWS.getIp());
						LogWriter.writeln("Task " + currentTask.getTaskID() + " sent to " + mainWS.getIp());
						boolean allOK = true;
						for (WSInfo info : currentWSs) {
							// Each wait lasts up to 10 seconds while the lock is held, so three
							// silent stations stall the loop for about 30 seconds.
							boolean ackResult = info.WaitForAck();
							if (ackResult) {
								System.out.println("WS: " + info.getIp() + " recOK");
							} else {
								System.err.println("Dispatcher: NO ACK from " + info.getIp());
								allOK = false;
							}
						}
						if (allOK) {
							try {
								mainWS.setState(WSState.WaitForAck);
								mainWS.getOStream().writeObject(new KdpMessage("start"));
								mainWS.getOStream().flush();
								boolean mainOK = mainWS.WaitForAck();
								if (!mainOK) {
									System.err.println("Dispatcher: NO Start ACK from " + mainWS.getIp());
									allOK = mainOK;
								}
							} catch (SocketException e) {
								mainWS.setState(WSState.Failled);
								System.out.println("~~~~~~~~~~~~~ERROR STARTING~~~~~~~~~~~~");
								e.printStackTrace();
								allOK = false;
							}
						}
						if (!allOK) {
							throw new Exception("moj exception");
						} else {
							taskList.ChangeTaskStatus(currentTask, TaskStatus.Running);
						}
					} catch (Exception e) {
						System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
						e.printStackTrace();
						// Stations already marked Failled get no reset, and a failing write is
						// ignored so the remaining stations are still reset.
						for (WSInfo info : wsDONE.values()) {
							try {
								if (info.getState() != WSState.Failled) {
									info.getOStream().writeObject(new KdpMessage("reset"));
									info.getOStream().flush();
									System.out.println(".!.!.!. DISPATCHER: RESET sent to " + info.getIp() + ".!.!.!.");
									wsList.Reset(info.getWsUUID());
								}
							} catch (Exception e1) {
							}

						}
						taskList.ChangeTaskStatus(currentTask, TaskStatus.Failed);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
