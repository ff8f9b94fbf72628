/*
 * Console entry point: it connects to server args[0]:args[1] with max jobs args[2] and equation
 * port 50111, then runs the receive loop on the main thread, printing only to standard output.
 */
package kdp.ws;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class WSMain {
	public static void main(String[] args) {
		System.out.println("WS Started");
		try{
			WorkStation ws = new WorkStation(50111, args[0], Integer.parseInt(args[1]), null, null);
			ws.connect(args[2]);
			ws.work();
		} catch (NumberFormatException e){
			System.out.println("ERROR: Invalid input.");
		} catch (SocketTimeoutException e){
			System.out.println("Connection timeout");
		} catch (UnknownHostException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
