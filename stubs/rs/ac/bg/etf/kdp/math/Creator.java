/*
 * STAND-IN for the outside rs.ac.bg.etf.kdp.math library, which cannot be had here.
 * Written from its callers in kdp.ws; see README.md.
 */
package rs.ac.bg.etf.kdp.math;

public class Creator {
	public static Equations createEquations() {
		return new Equations();
	}

	public static Connector createConnector() {
		return new Connector();
	}
}
