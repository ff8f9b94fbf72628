/*
 * Starts the server's parts around shared state: one TaskBuffer is used by the client listener,
 * the station listener, the dispatcher and the Pinger; one WSList is used by all of them except
 * the client listener; and one lock object is used by both the dispatcher and the Pinger.
 */
package kdp.server;

import java.util.Timer;

/**
 * Starts the server: clients on 4005, stations on 4006 (or the two ports given as arguments).
 */
public class ServerMain {
	public static void main(String[] args) {
		System.out.println("Server Started");
		try{
			int clientPort = args.length > 0 ? Integer.parseInt(args[0]) : 4005;
			int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 4006;
			TaskBuffer taskBuffer = new TaskBuffer();
			WSList wsList = new WSList();
			Object syncObj = new Object();
			new ClientListner(taskBuffer, clientPort).start();
			new WSListner(wsList, taskBuffer, wsPort).start();
			new TaskDispatcher(taskBuffer, wsList, syncObj).start();
			// The Pinger runs on its own timer thread, first two seconds after start and then
			// every two seconds.
			new Timer("Pinger").schedule(new Pinger(wsList, taskBuffer, syncObj), 2000, 2000);
		} catch (NumberFormatException e){
			// Both ports are parsed before anything is started, so a non-numeric argument ends
			// main with no listener running.
			System.out.println("ERROR: Invalid input.");
		}
	}
}
