/*
 * Holds a car listing being added, edited or resumed from a draft: image slots, base info, save
 * info and four lists of component descriptors. Plain setters only change memory. The ...ForDB
 * setters that take data also write it to local tables, while setImageItemsForDB and readDataForDB
 * read those tables back. addCarInfoType decides whether save info and the four lists are written,
 * but base info is written in every mode. Restoring a draft also restarts the upload of any image
 * that has a local file path but no URL yet.
 */
package com.torteren.velvivio.web.entity;

import android.content.Context;
import android.text.TextUtils;

import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.component.db.AddCarAssessTable;
import com.torteren.velvivio.component.db.AddCarBaseInfoTable;
import com.torteren.velvivio.component.db.AddCarImageTable;
import com.torteren.velvivio.component.db.AddCarProblemTable;
import com.torteren.velvivio.component.db.AddCarSaveInfoTable;
import com.torteren.velvivio.config.WebConfig;

import java.util.ArrayList;
import java.util.List;

public class AddCarInfo {

	/**
	 * Values for addCarInfoType; only NEW_CAR and NEW_DRAFT_CAR let the save-info and
	 * component-list setters write to the local tables.
	 */
	public static final int NEW_CAR = 1;
	public static final int EDIT_CAR = 2;
	public static final int NEW_DRAFT_CAR = 3;
	
	/**
	 * Defaults to NEW_CAR, so those writes happen unless it is set to another value such as
	 * EDIT_CAR.
	 */
	private int addCarInfoType = NEW_CAR;
	
	/**
	 * Image slots built from templates; setImageItemsForDB can grow this list past the number of
	 * templates.
	 */
	private List<CarImageTemplate> mImageItems = new ArrayList<CarImageTemplate>();
	private CarBaseInfo mCarBaseInfo;
	private CarSaveInfo mCarSaveInfo;
	/**
	 * Component descriptor lists for four part groups, kept in the problem table under
	 * PART_TYPE_OUT, PART_TYPE_IN, PART_TYPE_BONE and PART_TYPE_CONTROL respectively.
	 */
	private List<CarComponentDescriptor> mOutList = new ArrayList<CarComponentDescriptor>();
	private List<CarComponentDescriptor> mInList = new ArrayList<CarComponentDescriptor>();
	private List<CarComponentDescriptor> mBaseList = new ArrayList<CarComponentDescriptor>();
	private List<CarComponentDescriptor> mCtrlList = new ArrayList<CarComponentDescriptor>();
	
	public List<CarImageTemplate> getImageItems() {
		return mImageItems;
	}
	public void setImageItems(List<CarImageTemplate> imageItems) {
		this.mImageItems = imageItems;
	}
	/**
	 * Reads the stored draft images, matches them to the given templates by index, fills in each
	 * template's file path and URL in place, then keeps the list as mImageItems. When no rows are
	 * stored it returns before touching the list or mImageItems. Example: 5 templates whose last
	 * has cps_type 1 and limit 3, and 6 stored rows with a file in the sixth. The five are filled,
	 * one extra copy is added, and since 3 > 6-5+1 a blank slot follows, giving 7 items.
	 */
	public void setImageItemsForDB(Context context, List<CarImageTemplate> imageItems) {
		AddCarImageTable addCarImageTable = new AddCarImageTable(context);
		List<CarImageTemplate> httpUploadVoList = addCarImageTable.getCarImages();
		int templateSize = imageItems.size();
		int uploadVoSize = httpUploadVoList.size();
		
		if(uploadVoSize == 0) {
			return;
		}
		
		// With more stored images than templates, the first templateSize are copied by index and
		// the rest are added as copies of a last slot that has cps_type 1 and a limit above 1.
		if (uploadVoSize >= templateSize) {
			// 赋值
			for(int i = 0; i < imageItems.size(); i++){
				imageItems.get(i).setFilePath(httpUploadVoList.get(i).getFilePath());
				imageItems.get(i).setFileUrl(httpUploadVoList.get(i).getFileUrl());
			}
			// The template at templateSize-1 defines the repeatable group; every extra slot copies
			// its limit, id, code, type and title.
			CarImageTemplate lastTemplate = imageItems.get(templateSize-1);
			if (lastTemplate.getCps_type() == 1 && lastTemplate.getLimit() > 1) {
				for(int i = templateSize; i < uploadVoSize; i++){
					// the blank slot kept at the end of the group is not a photo
					if (TextUtils.isEmpty(httpUploadVoList.get(i).getFilePath())
							&& TextUtils.isEmpty(httpUploadVoList.get(i).getFileUrl())) {
						continue;
					}
					CarImageTemplate extraTemplate = new CarImageTemplate();
					extraTemplate.setLimit(lastTemplate.getLimit());
					extraTemplate.setId(lastTemplate.getId());
					extraTemplate.setCps_code(lastTemplate.getCps_code());
					extraTemplate.setCps_type(lastTemplate.getCps_type());
					extraTemplate.setTitle(lastTemplate.getTitle());
					extraTemplate.setFilePath(httpUploadVoList.get(i).getFilePath());
					extraTemplate.setFileUrl(httpUploadVoList.get(i).getFileUrl());
					imageItems.add(extraTemplate);
				}
			}

			// If the last slot got a file, has cps_type 1 and its group is below its limit, an empty
			// copy with the same limit, id, code, type and title is appended so one more image can
			// be added for it.
			if ((!TextUtils.isEmpty(imageItems.get(imageItems.size()-1).getFilePath()) 
					|| !TextUtils.isEmpty(imageItems.get(imageItems.size()-1).getFileUrl()))
					&& imageItems.get(templateSize-1).getCps_type() == 1 
					&& imageItems.get(templateSize-1).getLimit() > imageItems.size() - templateSize + 1) {
				// 克隆最后一个
				CarImageTemplate carImageTemplate = new CarImageTemplate();
				// Here size - templateSize + 1 counts the group's filled slots. With templateSize
				// 5 and limit 3, 6 items give 2 and a blank is added, while 7 items give 3 and
				// none is.
				carImageTemplate.setLimit(imageItems.get(templateSize-1).getLimit());
				carImageTemplate.setId(imageItems.get(templateSize-1).getId());
				carImageTemplate.setCps_code(imageItems.get(templateSize-1).getCps_code());
				carImageTemplate.setCps_type(imageItems.get(templateSize-1).getCps_type());
				carImageTemplate.setTitle(imageItems.get(templateSize-1).getTitle());
				imageItems.add(carImageTemplate);
			}
		} else {
			// 赋值
			for(int i = 0; i < httpUploadVoList.size(); i++){
				// With fewer stored rows than templates, only the first uploadVoSize templates get
				// values, the rest keep what they had, and no slots are appended.
				imageItems.get(i).setFilePath(httpUploadVoList.get(i).getFilePath());
				imageItems.get(i).setFileUrl(httpUploadVoList.get(i).getFileUrl());
			}
		}
		
		// The caller's list object itself becomes mImageItems, so the caller and this object see
		// the same changes.
		mImageItems = imageItems;

	}
	
	/**
	 * Lazily creates an empty CarBaseInfo, so this getter never returns null.
	 */
	public CarBaseInfo getCarBaseInfo() {
		if(mCarBaseInfo == null) {
			mCarBaseInfo = new CarBaseInfo();
		}
		return mCarBaseInfo;
	}
	public void setCarBaseInfo(CarBaseInfo carBaseInfo) {
		this.mCarBaseInfo = carBaseInfo;
	}
	//修改车辆的数据
	public void setCarBaseInfoForCarInfo(CarInfo carInfo) {
		// Copies an existing listing's fields into the base info in memory only; nothing is
		// written to the tables. Some names differ between the two types: city and color become
		// ids, qa becomes qa_type, retail_price becomes price and yijia becomes is_bargain.
		if(mCarBaseInfo == null) {
			mCarBaseInfo = new CarBaseInfo();
		}
		mCarBaseInfo.setId(carInfo.getId());
		mCarBaseInfo.setBrand_id(carInfo.getBrand_id());
		mCarBaseInfo.setBrand_name(carInfo.getBrand_name());
		mCarBaseInfo.setSeries_id(carInfo.getSeries_id());
		mCarBaseInfo.setSeries_name(carInfo.getSeries_name());
		mCarBaseInfo.setModel_id(carInfo.getModel_id());
		mCarBaseInfo.setModel_name(carInfo.getModel_name());
		mCarBaseInfo.setUse_type(carInfo.getUse_type());
		mCarBaseInfo.setCity_id(carInfo.getCity());
		mCarBaseInfo.setCity_name(carInfo.getCity_name());
		mCarBaseInfo.setMileage(carInfo.getMileage());
		mCarBaseInfo.setColor_id(carInfo.getColor());
		mCarBaseInfo.setColor_name(carInfo.getColor_name());
		mCarBaseInfo.setCharge(carInfo.getCharge());
		mCarBaseInfo.setBorn_time(carInfo.getBorn_time());
		mCarBaseInfo.setExamine_time(carInfo.getExamine_time());
		mCarBaseInfo.setInsurance_time(carInfo.getInsurance_time());
		mCarBaseInfo.setRegister_time(carInfo.getRegister_time());
		mCarBaseInfo.setTax_time(carInfo.getTax_time());
		mCarBaseInfo.setQa_text(carInfo.getQa_text());
		mCarBaseInfo.setQa_type(carInfo.getQa());
		mCarBaseInfo.setCar_code(carInfo.getCar_code());
		// The three document photos arrive as URLs and go through the ...ForUrl setters, not the
		// image-list setters that readDataForDB uses.
		mCarBaseInfo.setVin_photo_imageForUrl(carInfo.getVin_photo());
		mCarBaseInfo.setVrc_num(carInfo.getVrc_num());
		mCarBaseInfo.setVrc_photo_imageForUrl(carInfo.getVrc_photo());
		mCarBaseInfo.setDrl_num(carInfo.getDrl_num());
		mCarBaseInfo.setDrl_photo_imageForUrl(carInfo.getDrl_photo());
		mCarBaseInfo.setDescription(carInfo.getDescription());
		mCarBaseInfo.setPrice(carInfo.getRetail_price());
		mCarBaseInfo.setIs_bargain(carInfo.isIs_yijia());
		// getBiz() must return non-null here, since both of these lines dereference it.
		mCarBaseInfo.setNiuren_name(carInfo.getBiz().getShowName());
		mCarBaseInfo.setNiuren_id(carInfo.getBiz().getId());
		mCarBaseInfo.setEditCarState(carInfo.getState());
		
	}
	/**
	 * Unlike the other ...ForDB setters, this writes to its table whatever addCarInfoType holds,
	 * EDIT_CAR included.
	 */
	public void setCarBaseInfoForDB(Context context, CarBaseInfo carBaseInfo) {
		this.mCarBaseInfo = carBaseInfo;
		// 保存数据
		AddCarBaseInfoTable addCarBaseInfoTable = new AddCarBaseInfoTable(context);
		addCarBaseInfoTable.setCarBaseInfo(mCarBaseInfo);
	}
	public CarSaveInfo getCarSaveInfo() {
		if(mCarSaveInfo == null) {
			mCarSaveInfo = new CarSaveInfo();
		}
		return mCarSaveInfo;
	}
	public void setCarSaveInfo(CarSaveInfo carSaveInfo) {
		this.mCarSaveInfo = carSaveInfo;
	}
	public void setCarSaveInfoForDB(Context context, CarSaveInfo carSaveInfo) {
		this.mCarSaveInfo = carSaveInfo;
		// For any mode other than NEW_CAR or NEW_DRAFT_CAR, only the in-memory field changes.
		if (addCarInfoType == NEW_CAR || addCarInfoType == NEW_DRAFT_CAR) {
			AddCarSaveInfoTable addCarSaveInfoTable = new AddCarSaveInfoTable(context);
			addCarSaveInfoTable.setCarSaveInfo(mCarSaveInfo);
		} 
	}
	
	public List<CarComponentDescriptor> getOutList() {
		return mOutList;
	}
	public void setOutList(List<CarComponentDescriptor> outList) {
		this.mOutList = outList;
	}
	public void setOutListForDB(Context context, List<CarComponentDescriptor> outList) {
		this.mOutList = outList;
		// Saved under PART_TYPE_OUT; the same mode check decides whether anything is written.
		if (addCarInfoType == NEW_CAR || addCarInfoType == NEW_DRAFT_CAR) {
			AddCarProblemTable addCarProblemTable = new AddCarProblemTable(context);
			addCarProblemTable.addProblemList(AddCarProblemTable.PART_TYPE_OUT, outList);
		} 
	}
	public List<CarComponentDescriptor> getInList() {
		return mInList;
	}
	public void setInList(List<CarComponentDescriptor> inList) {
		this.mInList = inList;
	}
	public void setInListForDB(Context context, List<CarComponentDescriptor> inList) {
		this.mInList = inList;
		// Saved under PART_TYPE_IN, with the same mode check as the other lists.
		if (addCarInfoType == NEW_CAR || addCarInfoType == NEW_DRAFT_CAR) {
			AddCarProblemTable addCarProblemTable = new AddCarProblemTable(context);
			addCarProblemTable.addProblemList(AddCarProblemTable.PART_TYPE_IN, inList);
		} 
	}
	public List<CarComponentDescriptor> getBaseList() {
		return mBaseList;
	}
	public void setBaseList(List<CarComponentDescriptor> baseList) {
		this.mBaseList = baseList;
	}
	public void setBaseListForDB(Context context, List<CarComponentDescriptor> baseList) {
		this.mBaseList = baseList;
		// Saved under PART_TYPE_BONE, with the same mode check as the other lists.
		if (addCarInfoType == NEW_CAR || addCarInfoType == NEW_DRAFT_CAR) {
			AddCarProblemTable addCarProblemTable = new AddCarProblemTable(context);
			addCarProblemTable.addProblemList(AddCarProblemTable.PART_TYPE_BONE, baseList);
		} 
	}
	public List<CarComponentDescriptor> getCtrlList() {
		return mCtrlList;
	}
	public void setCtrlList(List<CarComponentDescriptor> ctrlList) {
		this.mCtrlList = ctrlList;
	}
	public void setCtrlListForDB(Context context, List<CarComponentDescriptor> ctrlList) {
		this.mCtrlList = ctrlList;
		// Saved under PART_TYPE_CONTROL, with the same mode check as the other lists.
		if (addCarInfoType == NEW_CAR || addCarInfoType == NEW_DRAFT_CAR) {
			AddCarProblemTable addCarProblemTable = new AddCarProblemTable(context);
			addCarProblemTable.addProblemList(AddCarProblemTable.PART_TYPE_CONTROL, ctrlList);
		}
	}
	
	/**
	 * A draft counts as present only when the image table has at least one row; rows in the base
	 * info, save info or problem tables alone do not count.
	 */
	public boolean isHasDraft(Context context) {
		AddCarImageTable addCarImageTable = new AddCarImageTable(context);
		List<CarImageTemplate> httpUploadVoList = addCarImageTable.getCarImages();
		if (httpUploadVoList.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Resets every in-memory part to fresh empty objects, then deletes the image, base info, save
	 * info, problem and assess tables; addCarInfoType is left as it was.
	 */
	public void clearDraft(Context context) {
		mImageItems = new ArrayList<CarImageTemplate>();
		mCarBaseInfo = new CarBaseInfo();
		mCarSaveInfo = new CarSaveInfo();
		mOutList = new ArrayList<CarComponentDescriptor>();
		mInList = new ArrayList<CarComponentDescriptor>();
		mBaseList = new ArrayList<CarComponentDescriptor>();
		mCtrlList = new ArrayList<CarComponentDescriptor>();
		
		AddCarImageTable addCarImageTable = new AddCarImageTable(context);
		addCarImageTable.deleteImageAll();
		AddCarBaseInfoTable addCarBaseInfoTable = new AddCarBaseInfoTable(context);
		addCarBaseInfoTable.deleteCarBaseInfo();
		AddCarSaveInfoTable addCarSaveInfoTable = new AddCarSaveInfoTable(context);
		addCarSaveInfoTable.deleteCarSaveInfo();
		AddCarProblemTable addCarProblemTable = new AddCarProblemTable(context);
		addCarProblemTable.deleteProblemAll();
		AddCarAssessTable addCarAssessTable = new AddCarAssessTable(context);
		addCarAssessTable.deleteAssess();
	}
	
	/**
	 * Rebuilds the draft from the tables, replacing mCarBaseInfo, mCarSaveInfo and the four lists
	 * but not mImageItems, which setImageItemsForDB fills. Base info and save info must be read
	 * first, because the document photos are then set onto those objects.
	 */
	public void readDataForDB(Context context) {
		AddCarBaseInfoTable addCarBaseInfoTable = new AddCarBaseInfoTable(context);
		mCarBaseInfo = addCarBaseInfoTable.getCarBaseInfo();
		AddCarImageTable addCarImageTable = new AddCarImageTable(context);
		// vin_photo
		List<CarImage> vinCarImageList = new ArrayList<CarImage>();
		// Each document type has two image rows, added in the order of the first and second
		// constants.
		vinCarImageList.add(addCarImageTable.getCarInfoImage(AddCarImageTable.CAR_CODE_IMAGE));
		vinCarImageList.add(addCarImageTable.getCarInfoImage(AddCarImageTable.CAR_CODE_IMAGE_2));
		mCarBaseInfo.setVin_photo_image(vinCarImageList);
		// An image with a local path and no URL has not finished uploading, so its upload starts
		// again; one that already has a URL is skipped.
		for(CarImage p : mCarBaseInfo.getVin_photo_image()){
			if (!TextUtils.isEmpty(p.getFilePath()) && TextUtils.isEmpty(p.getFileUrl())) {
				NiuerApplication.getInstance().getHttpUploadManager().startUploadFile(p, "https://img.usedcars.example/upload", 
						WebConfig.getUploadImageHeader(context), WebConfig.getUploadImageBodyParams());
			}
		}
		// vrc_photo
		List<CarImage> vrcCarImageList = new ArrayList<CarImage>();
		// The registration images go through the same two-row read and upload rule as the vin
		// images.
		vrcCarImageList.add(addCarImageTable.getCarInfoImage(AddCarImageTable.CAR_REGISTER_IMAGE));
		vrcCarImageList.add(addCarImageTable.getCarInfoImage(AddCarImageTable.CAR_REGISTER_IMAGE_2));
		mCarBaseInfo.setVrc_photo_image(vrcCarImageList);
		for(CarImage p : mCarBaseInfo.getVrc_photo_image()){
			if (!TextUtils.isEmpty(p.getFilePath()) && TextUtils.isEmpty(p.getFileUrl())) {
				NiuerApplication.getInstance().getHttpUploadManager().startUploadFile(p, "https://img.usedcars.example/upload", 
						WebConfig.getUploadImageHeader(context), WebConfig.getUploadImageBodyParams());
			}
		}
		// drl_photo
		List<CarImage> drlCarImageList = new ArrayList<CarImage>();
		// The license images follow the same pattern again.
		drlCarImageList.add(addCarImageTable.getCarInfoImage(AddCarImageTable.CAR_LICENSE_IMAGE));
		drlCarImageList.add(addCarImageTable.getCarInfoImage(AddCarImageTable.CAR_LICENSE_IMAGE_2));
		mCarBaseInfo.setDrl_photo_image(drlCarImageList);
		for(CarImage p : mCarBaseInfo.getDrl_photo_image()){
			if (!TextUtils.isEmpty(p.getFilePath()) && TextUtils.isEmpty(p.getFileUrl())) {
				NiuerApplication.getInstance().getHttpUploadManager().startUploadFile(p, "https://img.usedcars.example/upload", 
						WebConfig.getUploadImageHeader(context), WebConfig.getUploadImageBodyParams());
			}
		}
		
		AddCarSaveInfoTable addCarSaveInfoTable = new AddCarSaveInfoTable(context);
		mCarSaveInfo = addCarSaveInfoTable.getCarSaveInfo();
		// Save info holds four single photos, each read from its own image row and checked with
		// the same path-without-URL rule.
		mCarSaveInfo.setCin_photo_image(addCarImageTable.getCarInfoImage(AddCarImageTable.CAR_INSURANCE_IMAGE));
		if(!TextUtils.isEmpty(mCarSaveInfo.getCin_photo_image().getFilePath()) 
				&& TextUtils.isEmpty(mCarSaveInfo.getCin_photo_image().getFileUrl())) {
			NiuerApplication.getInstance().getHttpUploadManager().startUploadFile(mCarSaveInfo.getCin_photo_image(),
					"https://img.usedcars.example/upload", 
					WebConfig.getUploadImageHeader(context), WebConfig.getUploadImageBodyParams());
		}
		mCarSaveInfo.setExamine_photo_image(addCarImageTable.getCarInfoImage(AddCarImageTable.CAR_EXAMINED_IMAGE));
		if(!TextUtils.isEmpty(mCarSaveInfo.getExamine_photo_image().getFilePath()) 
				&& TextUtils.isEmpty(mCarSaveInfo.getExamine_photo_image().getFileUrl())) {
			NiuerApplication.getInstance().getHttpUploadManager().startUploadFile(mCarSaveInfo.getExamine_photo_image(),
					"https://img.usedcars.example/upload", 
					WebConfig.getUploadImageHeader(context), WebConfig.getUploadImageBodyParams());
		}
		mCarSaveInfo.setInvoice_photo_image(addCarImageTable.getCarInfoImage(AddCarImageTable.CAR_INVOICE_IMAGE));
		if(!TextUtils.isEmpty(mCarSaveInfo.getInvoice_photo_image().getFilePath()) 
				&& TextUtils.isEmpty(mCarSaveInfo.getInvoice_photo_image().getFileUrl())) {
			NiuerApplication.getInstance().getHttpUploadManager().startUploadFile(mCarSaveInfo.getInvoice_photo_image(),
					"https://img.usedcars.example/upload", 
					WebConfig.getUploadImageHeader(context), WebConfig.getUploadImageBodyParams());
		}
		mCarSaveInfo.setDpp_photo_image(addCarImageTable.getCarInfoImage(AddCarImageTable.CAR_TAX_OVER_IMAGE));
		if(!TextUtils.isEmpty(mCarSaveInfo.getDpp_photo_image().getFilePath()) 
				&& TextUtils.isEmpty(mCarSaveInfo.getDpp_photo_image().getFileUrl())) {
			NiuerApplication.getInstance().getHttpUploadManager().startUploadFile(mCarSaveInfo.getDpp_photo_image(),
					"https://img.usedcars.example/upload", 
					WebConfig.getUploadImageHeader(context), WebConfig.getUploadImageBodyParams());
		}
		
		AddCarProblemTable addCarProblemTable = new AddCarProblemTable(context);
		// Component descriptors carry their own file path and URL, so each of the four lists gets
		// the same upload rule after it is read.
		mOutList = addCarProblemTable.getProblems(AddCarProblemTable.PART_TYPE_OUT);
		for(CarComponentDescriptor p : mOutList) {
			if(!TextUtils.isEmpty(p.getFilePath()) 
					&& TextUtils.isEmpty(p.getFileUrl())) {
				NiuerApplication.getInstance().getHttpUploadManager().startUploadFile(p,
						"https://img.usedcars.example/upload", 
						WebConfig.getUploadImageHeader(context), WebConfig.getUploadImageBodyParams());
			}
		}
		mInList = addCarProblemTable.getProblems(AddCarProblemTable.PART_TYPE_IN);
		for(CarComponentDescriptor p : mInList) {
			if(!TextUtils.isEmpty(p.getFilePath()) 
					&& TextUtils.isEmpty(p.getFileUrl())) {
				NiuerApplication.getInstance().getHttpUploadManager().startUploadFile(p,
						"https://img.usedcars.example/upload", 
						WebConfig.getUploadImageHeader(context), WebConfig.getUploadImageBodyParams());
			}
		}
		mBaseList = addCarProblemTable.getProblems(AddCarProblemTable.PART_TYPE_BONE);
		for(CarComponentDescriptor p : mBaseList) {
			if(!TextUtils.isEmpty(p.getFilePath()) 
					&& TextUtils.isEmpty(p.getFileUrl())) {
				NiuerApplication.getInstance().getHttpUploadManager().startUploadFile(p,
						"https://img.usedcars.example/upload", 
						WebConfig.getUploadImageHeader(context), WebConfig.getUploadImageBodyParams());
			}
		}
		mCtrlList = addCarProblemTable.getProblems(AddCarProblemTable.PART_TYPE_CONTROL);
		for(CarComponentDescriptor p : mCtrlList) {
			if(!TextUtils.isEmpty(p.getFilePath()) 
					&& TextUtils.isEmpty(p.getFileUrl())) {
				NiuerApplication.getInstance().getHttpUploadManager().startUploadFile(p,
						"https://img.usedcars.example/upload", 
						WebConfig.getUploadImageHeader(context), WebConfig.getUploadImageBodyParams());
			}
		}
		// The assess table is handed the restored base info, and nothing is assigned from the
		// call.
		AddCarAssessTable addCarAssessTable = new AddCarAssessTable(context);
		addCarAssessTable.getCarAssess(mCarBaseInfo);
	}
	public int getAddCarInfoType() {
		return addCarInfoType;
	}
	/**
	 * Set this before the ...ForDB setters, since they read it to decide whether to write.
	 */
	public void setAddCarInfoType(int addCarInfoType) {
		this.addCarInfoType = addCarInfoType;
	}
	
}
