/*
 * Holds the order id that IAPWrapper parses from the order server's reply.
 */
package com.peltetra.framework;

public class GetOrderIdCallbackDataInfo {
    public String orderId;
}
