package org.seltetec.adaptor.transporter;

/**
 * Decides for the transporters it manages how they handle transactions. This default manager,
 * which a transporter gets when it is created without one, begins a transaction for each
 * message exactly when the transporter's session is transacted.
 */
public class TransporterManager {

    public boolean shouldBeginTransaction(AbstractTransporter transporter) {
        return transporter.getTransacted();
    }
}
