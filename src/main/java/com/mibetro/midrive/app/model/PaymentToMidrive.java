/*
 * Holds an order ID and an integer payment type code, with a toString that prints both.
 */
package com.mibetro.midrive.app.model;

public class PaymentToMidrive {

    private String orderId;
    private int paymentType;

    public String getOrderId() {
        return orderId;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Prints for example PaymentToMidrive{orderId='A1', paymentType=2}; a null order ID prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "PaymentToMidrive{" +
                "orderId='" + orderId + '\'' +
                ", paymentType=" + paymentType +
                '}';
    }
}
