/*
 * Runs as a timer task that removes workstations found to have failed. For each lost station it
 * marks the station's tasks as Failed in the TaskBuffer so they can be handed out again. It sends
 * a reset message to every other station still working on those tasks and resets them in the list.
 * Then it removes the lost station.
 */
package kdp.server;

import java.util.ArrayList;
import java.util.TimerTask;

import kdp.util.KdpMessage;

public class Pinger extends TimerTask {
	private WSList wstations;
	private TaskBuffer taskList;

	private Object syncObj = null;

	public Pinger(WSList wstations, TaskBuffer taskList, Object so) {
		super();
		this.wstations = wstations;
		this.taskList = taskList;
		syncObj = so;
	}

	@Override
	public void run() {
		try {
			// Locking on the shared object keeps this sweep from running at the same time as other
			// code that locks the same object.
			synchronized (syncObj) {
				boolean result;
				if (wstations.Size() > 0) {
					ArrayList<WSInfo> failed = wstations.FindFailed();
					if (failed.size() > 0) {
						for (WSInfo lostWS : failed) {
							displayText("Pinger: " + lostWS.getIp() + " down");
							if (lostWS.getWorkingOn().size() > 0) {
								taskList.SetAsFailed(lostWS.getWorkingOn());
								ArrayList<WSInfo> toReset = wstations.WSworkingOn(lostWS.getWorkingOn());
								for (WSInfo tempReseting : toReset) {
									// A station whose own state is Failled gets no reset message,
									// but it is still reset in the list on the next step.
									if (tempReseting.getState() != WSState.Failled) {
										displayText("PINGER: RESET sent to: " + tempReseting.getIp());
										tempReseting.getOStream().writeObject(new KdpMessage("reset"));
										tempReseting.getOStream().flush();
									}
									wstations.Reset(tempReseting.getWsUUID());
								}
							}
							result = wstations.RemoveWS(lostWS.getWsUUID());
							if (result == true) {
								displayText("-----WS: " + lostWS.getIp() + " removed-----");
							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private void displayText(String s) {
		System.out.println(s);
		
	}
}
