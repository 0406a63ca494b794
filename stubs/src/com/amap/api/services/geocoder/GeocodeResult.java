package com.amap.api.services.geocoder;

/** Stand-in for the AMap geocoder: a forward geocoding answer (the app never asks for one). */
public class GeocodeResult {
}
