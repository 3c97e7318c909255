package com.seltanix.bean;

/**
 * The delivery address of an order.
 */
public class OrderAddress extends DetailAddress {
}
