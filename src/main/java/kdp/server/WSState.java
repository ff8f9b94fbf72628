/*
 * Station states: usable, failed, or waiting for an acknowledgement.
 */
package kdp.server;

public enum WSState {
	Fine, Failled, WaitForAck
}
