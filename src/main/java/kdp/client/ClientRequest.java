package kdp.client;

import java.io.Serializable;
import java.util.UUID;

/**
 * A job as the client sends it: the files' contents and the name of the result file.
 */
public class ClientRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	private UUID id;
	private byte[] a;
	private byte[] b;
	private byte[] command;
	private String resultFile;

	public ClientRequest(UUID id, byte[] a, byte[] b, byte[] command, String resultFile) {
		this.id = id;
		this.a = a;
		this.b = b;
		this.command = command;
		this.resultFile = resultFile;
	}

	public ClientRequest(UUID id, byte[] a, byte[] command, String resultFile) {
		this(id, a, null, command, resultFile);
	}

	public UUID getId() {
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

	public String getResultFile() {
		return resultFile;
	}
}
