/*
 * Records image file paths and upload URLs for a car being added, one row per image, tagged with
 * an image_type code from the constants at the end of the class. Type CAR_IMAGE holds a list of
 * car photos; the other types hold document photos such as registration, insurance or invoice
 * images. Single-image and list methods share the same rows, filtered by image_type. Methods that
 * replace a type delete its rows first; addCarImage only appends.
 */
package com.torteren.velvivio.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velvivio.upload.HttpUploadVo;
import com.torteren.velvivio.web.entity.CarImage;
import com.torteren.velvivio.web.entity.CarImageTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddCarImageTable extends TableBase {

	public AddCarImageTable(Context ctx) {
		super(ctx);
	}

	@Override
	protected String getTableName() {
		return "add_car_image";
	}

	@Override
	protected ArrayList<String> initColumns() {
		final String columns = "_id,image_type,image_path,image_url";
		ArrayList<String> cols = new ArrayList<String>();
		cols.addAll(Arrays.asList(columns.split(",")));
		return cols;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS "
				+ getTableName()
				+ "(_id INTEGER PRIMARY KEY autoincrement,image_type INTEGER,image_path varchar(255),image_url varchar(255))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		final int version_1 = 1, version_2 = 2;
		if (oldVersion == version_1 && newVersion == version_2) {
			onCreate(db);
		}
	}

	/**
	 * Appends without deleting, so repeated calls for one type add more rows; the list getters
	 * return all of them, and getCarInfoImage reads only the first.
	 */
	public void addCarImage(int type, HttpUploadVo httpUploadVo) {
		Row row = new Row();
		row.put("image_type", type);
		row.put("image_path", httpUploadVo.getFilePath());
		row.put("image_url", httpUploadVo.getFileUrl());
		insertOrUpdate(row, false);
	}

	/**
	 * Deletes this type's rows first, so the type ends up with this single image.
	 */
	public void addCarInfoImage(int type, CarImage httpUploadVo) {
		deleteImage(type);
		Row row = new Row();
		row.put("image_type", type);
		row.put("image_path", httpUploadVo.getFilePath());
		row.put("image_url", httpUploadVo.getFileUrl());
		insertOrUpdate(row, false);
	}

	/**
	 * Every row is written under CAR_IMAGE. The loop variable is typed HttpUploadVo, so
	 * CarImageTemplate must be a subtype of it. An empty list leaves the type with no rows.
	 */
	public void setCarImageList(List<CarImageTemplate> httpUploadVos) {
		deleteImage(CAR_IMAGE);
		for (HttpUploadVo httpUploadVo : httpUploadVos) {
			Row row = new Row();
			row.put("image_type", CAR_IMAGE);
			row.put("image_path", httpUploadVo.getFilePath());
			row.put("image_url", httpUploadVo.getFileUrl());
			insertOrUpdate(row, false);
		}
	}

	public void addCarInfoImageList(int type, List<CarImage> httpUploadVos) {
		deleteImage(type);
		for (HttpUploadVo httpUploadVo : httpUploadVos) {
			Row row = new Row();
			row.put("image_type", type);
			row.put("image_path", httpUploadVo.getFilePath());
			row.put("image_url", httpUploadVo.getFileUrl());
			insertOrUpdate(row, false);
		}
	}

	private List<Row> getConfigRows(Integer imageType) {
		// The type is bound as a string argument, and no order clause is given, so rows come back
		// in whatever order getRows yields.
		return getRows("*", "where image_type = ?", new String[] { imageType.toString() });
	}

	public List<CarImageTemplate> getCarImages() {
		List<Row> rows = getConfigRows(CAR_IMAGE);
		List<CarImageTemplate> httpUploadVoList = new ArrayList<CarImageTemplate>();
		for (Row row : rows) {
			CarImageTemplate item = new CarImageTemplate();
			item.setFilePath(row.getString("image_path"));
			item.setFileUrl(row.getString("image_url"));
			httpUploadVoList.add(item);
		}
		return httpUploadVoList;
	}

	/**
	 * Returns false at the first row whose image_path is non-empty; true when there are no rows or
	 * every path is empty.
	 */
	public boolean isCarImagesEmpty() {
		List<Row> rows = getConfigRows(CAR_IMAGE);
		if (!rows.isEmpty()) {
			for (Row row : rows) {
				if (!row.getString("image_path").isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}

	public List<CarImage> getCarInfoImages(Integer imageType) {
		List<Row> rows = getConfigRows(imageType);
		List<CarImage> carImageList = new ArrayList<CarImage>();
		for (Row row : rows) {
			CarImage item = new CarImage();
			item.setFilePath(row.getString("image_path"));
			item.setFileUrl(row.getString("image_url"));
			carImageList.add(item);
		}
		return carImageList;
	}

	public CarImage getCarInfoImage(Integer imageType) {
		List<Row> rows = getConfigRows(imageType);
		CarImage item = new CarImage();
		// When the type has no rows, an empty CarImage is returned, not null.
		if (rows.size() > 0) {
			Row row = rows.get(0);
			item.setFilePath(row.getString("image_path"));
			item.setFileUrl(row.getString("image_url"));
		}
		return item;
	}

	/*
	 * 删除指定类型的图片。
	 */
	public void deleteImage(Integer imageType) {
		deleteRows("where image_type=?", new String[] { imageType.toString() });
	}

	public void deleteImageAll() {
		truncate();
	}

	/**
	 * 车辆图片
	 **/
	public static final int CAR_IMAGE = 1;
	/**
	 * 车辆检测码图片
	 **/
	public static final int CAR_CODE_IMAGE = 2;
	/**
	 * 车辆注册证
	 **/
	public static final int CAR_REGISTER_IMAGE = 3;
	/**
	 * 车辆粗牌照
	 **/
	public static final int CAR_LICENSE_IMAGE = 4;
	/**
	 * 车辆保险
	 **/
	public static final int CAR_INSURANCE_IMAGE = 5;
	/**
	 * 车辆年审
	 **/
	public static final int CAR_EXAMINED_IMAGE = 6;
	/**
	 * 车辆购车发票
	 **/
	public static final int CAR_INVOICE_IMAGE = 7;
	/**
	 * 车辆完税证明
	 */
	public static final int CAR_TAX_OVER_IMAGE = 8;
    /**
     * 车辆检测码图片2
     **/
    public static final int CAR_CODE_IMAGE_2 = 9;
    /**
     * 车辆注册证2
     **/
    public static final int CAR_REGISTER_IMAGE_2 = 10;
    /**
     * 车辆粗牌照2
     **/
    public static final int CAR_LICENSE_IMAGE_2 = 11;

}
