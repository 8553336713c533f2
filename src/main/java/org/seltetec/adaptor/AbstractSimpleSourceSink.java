package org.seltetec.adaptor;

/**
 * A Source that is a Sink as well: it sends out as well as takes in (the editor marks such
 * components as request-reply).
 */
public abstract class AbstractSimpleSourceSink extends AbstractSimpleSource implements Sink {
}
