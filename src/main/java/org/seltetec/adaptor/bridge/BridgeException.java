package org.seltetec.adaptor.bridge;

/**
 * A breach of the bridge protocol's states (unchecked).
 */
public class BridgeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BridgeException(String message) {
		super(message);
	}
}
