/*
 * One message sent to a station about a task. The full constructor carries the task's data and
 * return file name and marks the message as main. The list-only constructor carries just the
 * stations, leaving id 0, the data null and main false.
 */
package kdp.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Task sent to a station: the main station gets the task data, the others only the topology.
 */
public class WSTask implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private byte[] a;
	private byte[] b;
	private byte[] command;
	private String returnFilename;
	private ArrayList<Pair<String, Integer>> availStations;
	private boolean main;

	public WSTask(int id, byte[] a, byte[] b, byte[] command, String returnFilename, ArrayList<Pair<String, Integer>> stations) {
		this.id = id;
		this.a = a;
		this.b = b;
		this.command = command;
		this.returnFilename = returnFilename;
		this.availStations = stations;
		// Only this constructor sets main, so isMain tells the station whether to compute the task
		// or only record the station list.
		this.main = true;
	}

	/**
	 * Topology-only message; toString prints it as "topology" with the station count.
	 */
	public WSTask(ArrayList<Pair<String, Integer>> stations) {
		this.availStations = stations;
	}

	public int getId() {
		return id;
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

	public String getReturnFilename() {
		return returnFilename;
	}

	public ArrayList<Pair<String, Integer>> getAvailStations() {
		return availStations;
	}

	public boolean isMain() {
		return main;
	}

	public String toString() {
		return (main ? "main task " + id + " -> " + returnFilename : "topology") + ", " + availStations.size() + " station(s)";
	}
}
