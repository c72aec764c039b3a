package com.ixnodor.agent.app.minidns.core.dnslabel;

/**
 * A label with the "xn--" prefix that is not a valid A-label.
 */
public final class FakeALabel extends XnLabel {
    /**
     * Only code in this package can create instances; callers get one through the label factory of
     * the parent hierarchy.
     */
    protected FakeALabel(String label) {
        super(label);
    }
}
