package com.torteren.velvivio.web.entity;

/**
 * A car picked for the essence draft, with its selection number: 1 for the first car chosen,
 * 2 for the next, and 0 while it is not chosen.
 */
public class CarInfoSort {
	private CarInfo carInfo;
	private int index;

	public CarInfoSort(CarInfo carInfo) {
		this.carInfo = carInfo;
	}

	public CarInfo getCarInfo() {
		return carInfo;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
