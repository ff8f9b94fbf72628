/*
 * Keeps the registry of worker stations keyed by UUID, and all access goes through its own lock.
 * GetMFMainWS blocks until some station has spare main capacity, and AddWs, TaskDone and Reset
 * call notifyAll to wake it. AssignTask, TaskDone and Reset keep each station's task list and main
 * count in step.
 */
package kdp.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import kdp.util.Pair;

public class WSList {
	private HashMap<UUID, WSInfo> wstations = new HashMap<>();

	public synchronized boolean IsUnique(WSInfo ws) {
		if (!wstations.containsKey(ws.getWsUUID())) {
			return true;
		}
		return false;
	}

	public synchronized void AddWs(WSInfo ws) {
		// A second station with an already known UUID is dropped without notice.
		if (!wstations.containsKey(ws.getWsUUID())) {
			wstations.put(ws.getWsUUID(), ws);
			this.notifyAll();
		}
	}

	public synchronized WSInfo GetMFMainWS() {
		try {
			WSInfo tempWS = null;
			do {
				// Takes the first non-failed station with room in HashMap iteration order, not the
				// least loaded one.
				for (Iterator iterator = wstations.values().iterator(); iterator.hasNext();) {
					tempWS = (WSInfo) iterator.next();
					if (tempWS.getState() == WSState.Failled) {
						continue;
					}
					if (tempWS.getNumMainFor() < tempWS.getMaxParallelJobs()) {
						return tempWS;
					}
				}

				System.out.println("Waiting for available WS...");
				// wait() releases the lock so that other methods can add stations or free capacity
				// meanwhile.
				this.wait();
			} while (true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, such as an interrupt during the wait.
		return null;
	}

	public synchronized ArrayList<WSInfo> GetTopology(ArrayList<Pair<String, Integer>> otherWSs) {
		ArrayList<WSInfo> result = new ArrayList<WSInfo>();
		for (WSInfo tempWS : wstations.values()) {
			if (tempWS.getState() == WSState.Failled) {
				continue;
			}
			result.add(tempWS);
			// Both lists are filled in the same order, so index i of the result matches entry i of
			// otherWSs.
			otherWSs.add(new Pair<String, Integer>(tempWS.getIp(), tempWS.getPort()));
		}
		return result;
	}

	public synchronized WSInfo GetWS(UUID ws) {
		if (wstations.containsKey(ws)) {
			return wstations.get(ws);
		}
		return null;
	}

	public synchronized void SetState(UUID wsUUID, WSState state) {
		// An unknown UUID makes get return null, and this line then throws NullPointerException.
		wstations.get(wsUUID).setState(state);
	}

	public synchronized ArrayList<WSInfo> FindFailed() {
		ArrayList<WSInfo> result = new ArrayList<WSInfo>();
		for (WSInfo info : wstations.values()) {
			if (info.getState() == WSState.Failled) {
				result.add(info);
			}
		}
		return result;
	}

	public synchronized void TaskDone(int taskID, UUID mainWS) {
		wstations.get(mainWS).DecNumMainFor();
		for (WSInfo ws : wstations.values()) {
			// The cast selects remove(Object), so task 2 is removed by value rather than as the
			// element at index 2.
			ws.getWorkingOn().remove((Integer) taskID);
		}
		this.notifyAll();
	}

	public synchronized void Reset(UUID uuid) {
		if (wstations.containsKey(uuid)) {
			wstations.get(uuid).getWorkingOn().clear();
			wstations.get(uuid).setNumMainFor(0);
		}
		this.notifyAll();
	}

	public synchronized boolean AssignTask(UUID uuid, int TaskID, boolean isMain) {
		if (wstations.containsKey(uuid)) {
			wstations.get(uuid).getWorkingOn().add(TaskID);
			if (isMain) {
				wstations.get(uuid).IncNumMainFor();
			}
			return true;
		}
		return false;
	}

	public synchronized int Size() {
		return wstations.size();
	}

	public synchronized boolean RemoveWS(UUID uuid) {
		WSInfo o = null;
		if (wstations.containsKey(uuid)) {
			o = wstations.remove(uuid);
		}
		if (o != null) {
			return true;
		}
		return false;
	}

	public synchronized ArrayList<WSInfo> WSworkingOn(ArrayList<Integer> taskIDs) {
		ArrayList<WSInfo> result = new ArrayList<>();
		for (int tempTask : taskIDs) {
			for (WSInfo ws : wstations.values()) {
				// A station that matches two of the given IDs appears twice in the result.
				if (ws.getWorkingOn().contains(tempTask)) {
					result.add(ws);
				}
			}
		}
		return result;
	}
}
