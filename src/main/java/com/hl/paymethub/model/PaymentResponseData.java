/*
 * Holds the routers list of a parsed payment-routers reply; it stays null until setRouters is
 * called.
 */
package com.hl.paymethub.model;

import java.util.List;

public class PaymentResponseData {

    private List<PaymentRouter> routers;

    public List<PaymentRouter> getRouters() {
        return routers;
    }

    public void setRouters(List<PaymentRouter> routers) {
        this.routers = routers;
    }
}
