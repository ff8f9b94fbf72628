package kdp.util;

import java.io.Serializable;
import java.util.UUID;

/**
 * Text message between the server, clients and stations; the id names the sender where one is needed.
 */
public class KdpMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String body;
	private UUID id;

	public KdpMessage(String body) {
		this.body = body;
	}

	public KdpMessage(String body, UUID id) {
		this.body = body;
		this.id = id;
	}

	public String getBody() {
		return body;
	}

	public UUID getId() {
		return id;
	}
}
