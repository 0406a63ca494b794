package com.torteren.velvivio.web.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The essence article being composed (NiuerApplication.getAddEssence()). cover is the local path
 * of the cover picture and coverUrl its uploaded url. The cases are the cars added to the draft;
 * those with a non-zero index are the chosen ones, numbered 1..getSortCar() in the order chosen.
 */
public class AddEssence {
	private String cover;
	private String coverUrl;
	private String title;
	private String remark;
	private int itemListMode;
	private List<CarInfoSort> cases = new ArrayList<CarInfoSort>();

	/**
	 * A car that is already in the draft is not added again.
	 */
	public void addCases(CarInfo carInfo) {
		for (CarInfoSort carInfoSort : cases) {
			if (carInfoSort.getCarInfo().getId() == carInfo.getId()) {
				return;
			}
		}
		cases.add(new CarInfoSort(carInfo));
	}

	public List<CarInfoSort> getCases() {
		return cases;
	}

	public boolean hasCase() {
		return !cases.isEmpty();
	}

	/**
	 * The number of chosen cars, so the next car chosen gets getSortCar() + 1.
	 */
	public int getSortCar() {
		int count = 0;
		for (CarInfoSort carInfoSort : cases) {
			if (carInfoSort.getIndex() != 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Unchooses the car numbered index; the cars numbered after it move up by one.
	 */
	public void removeCarSort(int index) {
		for (CarInfoSort carInfoSort : cases) {
			if (carInfoSort.getIndex() == index) {
				carInfoSort.setIndex(0);
			} else if (carInfoSort.getIndex() > index) {
				carInfoSort.setIndex(carInfoSort.getIndex() - 1);
			}
		}
	}

	/**
	 * The chosen cars in the order of their numbers.
	 */
	public List<CarInfo> getSelectCarInfo() {
		List<CarInfo> list = new ArrayList<CarInfo>();
		for (int i = 1; i <= getSortCar(); i++) {
			for (CarInfoSort carInfoSort : cases) {
				if (carInfoSort.getIndex() == i) {
					list.add(carInfoSort.getCarInfo());
				}
			}
		}
		return list;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 0, 1 or 2: how the cars are listed, sent as the article's show_mode.
	 */
	public int getItemListMode() {
		return itemListMode;
	}

	public void setItemListMode(int itemListMode) {
		this.itemListMode = itemListMode;
	}
}
