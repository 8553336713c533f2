package org.seltetec.adaptor;

/**
 * The checked exception of the adaptor framework: the runtime, the bridge and the JMS peeker
 * report their failures with it.
 */
public class IbafException extends Exception {

    private static final long serialVersionUID = 1L;

    public IbafException(String message) {
        super(message);
    }
}
