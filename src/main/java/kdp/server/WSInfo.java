/*
 * Holds one worker station's connection and bookkeeping: its identity, address, output stream,
 * task list and how many tasks it leads. setState and WaitForAck form a handshake. The waiter
 * sleeps until another thread sets Fine or ten seconds pass, and after the timeout the station is
 * marked Failled.
 */
package kdp.server;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

public class WSInfo {
	private UUID wsUUID;
	private int maxParallelJobs = 1;
	private ArrayList<Integer> workingOn = new ArrayList<>();
	private WSState state = WSState.Fine;
	private String ip = null;
	private int port;
	/**
	 * Number of tasks this station is main for; WSList picks it as main only while this is below
	 * maxParallelJobs.
	 */
	private int NumMainFor = 0;
	private ObjectOutputStream oStream = null;

	public synchronized void IncNumMainFor() {
		NumMainFor++;
	}

	public synchronized void DecNumMainFor() {
		// Stays at zero rather than going negative.
		if (NumMainFor > 0) {
			NumMainFor--;
		}
	}

	public synchronized int getNumMainFor() {
		return NumMainFor;
	}

	public synchronized void setNumMainFor(int numMainFor) {
		NumMainFor = numMainFor;
	}

	public synchronized void setState(WSState state) {
		this.state = state;
		if (state == WSState.Fine) {
			this.notifyAll();
		}
	}

	public synchronized boolean WaitForAck() {
		try {
			boolean ret = true;
			// Returns true at once when no acknowledgement is pending; otherwise it waits once for
			// up to 10000 ms and then checks the state again.
			if (this.state == WSState.WaitForAck) {
				this.wait(10000);
				if (this.state == WSState.WaitForAck) {
					this.state = WSState.Failled;
					ret = false;
				}
			}
			return ret;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
	}

	public UUID getWsUUID() {
		return wsUUID;
	}

	public void setWsUUID(UUID wsUUID) {
		this.wsUUID = wsUUID;
	}

	public int getMaxParallelJobs() {
		return maxParallelJobs;
	}

	public void setMaxParallelJobs(int maxParallelJobs) {
		this.maxParallelJobs = maxParallelJobs;
	}

	public ArrayList<Integer> getWorkingOn() {
		return workingOn;
	}

	public void setWorkingOn(ArrayList<Integer> workingOn) {
		this.workingOn = workingOn;
	}

	public synchronized WSState getState() {
		return state;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public ObjectOutputStream getOStream() {
		return oStream;
	}

	public void setOStream(ObjectOutputStream oStream) {
		this.oStream = oStream;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Two objects are equal when both UUID and ip match, compared null-safely through
	 * Objects.equals; all other fields are ignored.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof WSInfo) {
			WSInfo temp = (WSInfo) obj;
			if (!Objects.equals(this.wsUUID, temp.wsUUID))
				return false;
			if (!Objects.equals(this.ip, temp.ip))
				return false;
			return true;
		}
		return false;
	}
}
