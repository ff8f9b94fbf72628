/*
 * Runs one connected station through a handshake and then a read loop. It reads three KdpMessages
 * in order (hello with the station's UUID, max parallel jobs, equation port), refuses a UUID
 * already in WSList, and otherwise adds the station and answers with a registration message. From
 * then on it reads objects until the stream fails: recOK marks the station Fine, while a WSResult
 * or WSError is stored in TaskBuffer and the task is reported done in WSList. Any exception,
 * including a non-numeric handshake body, ends the thread with the station marked Failled.
 */
package kdp.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import kdp.util.KdpMessage;
import kdp.util.WSError;
import kdp.util.WSResult;

/**
 * Server side of one station: registers it, then takes its acks and results until the
 * connection breaks, when the station is marked Failled for Pinger to remove.
 */
public class WS_Thread extends Thread {
	private Socket socket;
	private WSList wsList;
	private TaskBuffer taskBuffer;
	private WSInfo info = new WSInfo();

	public WS_Thread(Socket socket, WSList wsList, TaskBuffer taskBuffer) {
		this.socket = socket;
		this.wsList = wsList;
		this.taskBuffer = taskBuffer;
	}

	@Override
	public void run() {
		try {
			// The output stream is built first because an ObjectInputStream's constructor blocks
			// until the peer's stream header arrives; if both sides opened input first, neither
			// would ever send a header.
			ObjectOutputStream oStream = new ObjectOutputStream(socket.getOutputStream());
			ObjectInputStream iStream = new ObjectInputStream(socket.getInputStream());
			KdpMessage hello = (KdpMessage) iStream.readObject();
			KdpMessage maxJobs = (KdpMessage) iStream.readObject();
			KdpMessage eqPort = (KdpMessage) iStream.readObject();
			info.setWsUUID(hello.getId());
			info.setMaxParallelJobs(Integer.parseInt(maxJobs.getBody()));
			info.setPort(Integer.parseInt(eqPort.getBody()));
			info.setIp(socket.getInetAddress().getHostAddress());
			info.setOStream(oStream);
			// Locking wsList makes the uniqueness check and the add one step, so two stations with
			// the same UUID registering at once cannot both pass.
			synchronized (wsList) {
				if (!wsList.IsUnique(info)) {
					System.out.println("WS " + info.getIp() + " refused: " + info.getWsUUID() + " already registered");
					oStream.writeObject(new KdpMessage("Refused: a station with this UUID is already registered"));
					oStream.flush();
					// The return still runs the finally block, which closes the socket; the
					// refused station's info was never added, so it is not marked Failled.
					return;
				}
				oStream.writeObject(new KdpMessage("Registered with server as " + info.getWsUUID()));
				oStream.flush();
				wsList.AddWs(info);
			}
			System.out.println("WS " + info.getIp() + " registered, max jobs " + info.getMaxParallelJobs());
			// A timeout of zero lets reads wait indefinitely between results, which can be far
			// apart for long jobs.
			socket.setSoTimeout(0);
			while (true) {
				Object o = iStream.readObject();
				// Any other KdpMessage, or any object of another type, is read and ignored.
				if (o instanceof KdpMessage && ((KdpMessage) o).getBody().equals("recOK")) {
					info.setState(WSState.Fine);
				} else if (o instanceof WSResult) {
					WSResult result = (WSResult) o;
					// The result is stored before the station's job is released, so the task holds
					// its output before WSList counts the station as free.
					taskBuffer.StoreResult(result);
					wsList.TaskDone(result.getTaskId(), info.getWsUUID());
				} else if (o instanceof WSError) {
					WSError error = (WSError) o;
					taskBuffer.StoreError(error);
					wsList.TaskDone(error.getTaskId(), info.getWsUUID());
				}
			}
		} catch (Exception e) {
			System.out.println("WS " + info.getIp() + " connection broken: " + e);
			info.setState(WSState.Failled);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
