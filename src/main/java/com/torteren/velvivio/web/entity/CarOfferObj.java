package com.torteren.velvivio.web.entity;

/**
 * A price offer on a car (sh/car/offer/list). The app only hands the list on, it reads no field.
 */
public class CarOfferObj {
}
