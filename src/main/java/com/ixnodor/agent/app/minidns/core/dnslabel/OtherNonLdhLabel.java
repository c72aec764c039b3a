package com.ixnodor.agent.app.minidns.core.dnslabel;

/**
 * A non-LDH label of no more specific kind.
 */
public final class OtherNonLdhLabel extends NonLdhLabel {
    /**
     * Only code in this package can create instances, so classification stays with the label
     * factory.
     */
    protected OtherNonLdhLabel(String label) {
        super(label);
    }
}
