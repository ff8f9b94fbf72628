/*
 * STAND-IN for the outside rs.ac.bg.etf.kdp.math library's link between stations, which cannot
 * be had here. It only records the peers and a connected state; no traffic goes between
 * stations. See README.md.
 */
package rs.ac.bg.etf.kdp.math;

import java.util.ArrayList;
import java.util.List;

public class Connector {
	private List<String> hosts = new ArrayList<String>();
	private int port;
	private boolean connected = false;

	public void addHost(String ip, int port) {
		hosts.add(ip + ":" + port);
	}

	public void removeHost(String ip, int port) {
		hosts.remove(ip + ":" + port);
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public List<String> getConnecttedHostList() {
		return connected ? new ArrayList<String>(hosts) : new ArrayList<String>();
	}
}
