/*
 * Backs a list of car photo slots, each a CarImageTemplate holding a title, a cps code, a type, a
 * limit, and either a local file path or a remote link. Type 0 slots keep their place and are only
 * filled or emptied. Consecutive type 1 slots with the same cps code form a run that grows by one
 * blank slot each time its last slot is filled, until the run reaches its limit. Deleting from a
 * run removes the slot and may put a blank back, as traced below. getView shows a local file
 * first, then a remote link, then a placeholder.
 */
package com.torteren.velvivio.activity.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.utils.ImageUtil;
import com.torteren.velvivio.web.entity.CarImageTemplate;

import java.util.ArrayList;
import java.util.List;

public class AddCarImageAdapter extends BaseAdapter {

	/**
	 * Slots are read and changed in place through the list that setImageItems stores, so positions
	 * given to the methods below index this list.
	 */
	private List<CarImageTemplate> imageItems = new ArrayList<CarImageTemplate>();
	private Activity activity;
	public static final int CAR_IMAGE_ITEM = 0;
	ViewHolderImage imageHolder;

	public AddCarImageAdapter(Activity activity) {
		this.activity = activity;
	}

	public List<CarImageTemplate> getImageItems() {
		return imageItems;
	}

	public void setImageItems(List<CarImageTemplate> imageItems) {
		this.imageItems = imageItems;
	}

	/**
	 * True when no slot has a link or a local path. An empty list also gives true.
	 */
	public boolean isEmptyImage() {
		boolean isEmptyImageFiled = true;
		for (CarImageTemplate iterable_element : imageItems) {
			if (!TextUtils.isEmpty(iterable_element.getLink())
					|| !TextUtils.isEmpty(iterable_element.getLocalPath())) {
				isEmptyImageFiled = false;
				break;
			}
		}
		return isEmptyImageFiled;
	}

	/**
	 * The blank slot copies title, code, type and limit from the deleted one. A type 1 slot at
	 * position 0 is handled like one at any other position.
	 */
	public void deleteImageItem(int position) {
		// The slot is emptied first. A type 1 slot is then removed, while a slot of any other type
		// stays in place as a blank.
		imageItems.get(position).setLocalPath("");
		imageItems.get(position).setLink("");
		CarImageTemplate copyCarImageTemplate = imageItems.get(position);
		CarImageTemplate addCarImageTemplate = new CarImageTemplate();
		addCarImageTemplate.setId(0);
		addCarImageTemplate.setLocalPath("");
		addCarImageTemplate.setLink("");
		addCarImageTemplate.setTitle(copyCarImageTemplate.getTitle());
		addCarImageTemplate.setCps_code(copyCarImageTemplate.getCps_code());
		addCarImageTemplate.setCps_type(copyCarImageTemplate.getCps_type());
		addCarImageTemplate.setLimit(copyCarImageTemplate.getLimit());
		if (copyCarImageTemplate.getCps_type() == 1) {
			imageItems.remove(position);
			int count = 1;
			int i = position - 1;
			if (position >= 0) {
				String code = copyCarImageTemplate.getCps_code();
				// Removing the last item of the list always puts a blank at the end. For example,
				// deleting index 1 of [a, b] gives [a, blank].
				if (position == imageItems.size()) {
					imageItems.add(addCarImageTemplate);
				} else if (!imageItems.get(position).getCps_code().equals(code)) {
					while (i >= 0
							&& imageItems.get(i).getCps_code().equals(code)) {
						count++;
						i--;
					}
					if (copyCarImageTemplate.getLimit() == count) {
						imageItems.add(position, addCarImageTemplate);
					}
				} else {
					// Here the deleted slot sat inside its run. Both loops together count the run
					// as it was before deletion, and i stops just past its end.
					while (i >= 0
							&& imageItems.get(i).getCps_code().equals(code)) {
						count++;
						i--;
					}
					i = position;
					while (i < imageItems.size()
							&& imageItems.get(i).getCps_code().equals(code)) {
						count++;
						i++;
					}
					if (copyCarImageTemplate.getLimit() == count) {
						// The blank is added only when the run's last slot holds an image, so a
						// run that already ends in a blank gains none. Example with limit 3:
						// deleting a from filled a, b, c gives b, c, blank.
						if (!TextUtils.isEmpty(imageItems.get(i - 1).getLink())
								|| !TextUtils.isEmpty(imageItems.get(i - 1)
										.getLocalPath())) {
							if (i == imageItems.size()) {
								imageItems.add(addCarImageTemplate);
							} else {
								imageItems.add(i, addCarImageTemplate);
							}
						}
					}
				}
			}
		} else if (copyCarImageTemplate.getCps_type() == 0) {
			imageItems.get(position).setLink("");
			imageItems.get(position).setLocalPath("");
		}
	}

	/**
	 * The local path is set without touching the link, and getView prefers the local path when
	 * both are present.
	 */
	public void setImageItem(int position, String btnPath) {
		imageItems.get(position).setLocalPath(btnPath);
		CarImageTemplate addCarImageTemplate = new CarImageTemplate();
		addCarImageTemplate.setId(0);
		addCarImageTemplate.setLocalPath("");
		addCarImageTemplate.setLink("");
		addCarImageTemplate.setTitle(imageItems.get(position).getTitle());
		addCarImageTemplate
				.setCps_code(imageItems.get(position).getCps_code());
		addCarImageTemplate
				.setCps_type(imageItems.get(position).getCps_type());
		addCarImageTemplate.setLimit(imageItems.get(position).getLimit());

		if (imageItems.get(position).getCps_type() == 1) {
			int count = 1;
			if (position >= 0) {
				String code = imageItems.get(position).getCps_code();
				int i = position - 1;
				// Only filling the last slot of a run can add a blank. Filling a slot in the
				// middle changes nothing else.
				if (imageItems.size() == position + 1
						|| !imageItems.get(position + 1).getCps_code()
								.equals(code)) {
					while (i >= 0
							&& imageItems.get(i).getCps_code().equals(code)) {
						count++;
						i--;
					}
					// count is the length of the run ending here. Example with limit 3: filling
					// the run's single blank gives count 1, so a new blank follows. Filling the
					// third slot gives count 3, and the run stays full with no blank.
					if (imageItems.get(position).getLimit() > count) {
						// 如果对应的list项不存在，则增加，否则不增加
						if (imageItems.size() == position + 1) {
							imageItems.add(addCarImageTemplate);
						} else {
							imageItems.add(position + 1, addCarImageTemplate);
						}
					}
				}
			} else {
				// Only reached for a negative position.
				if (imageItems.get(position).getLimit() > count) {
					imageItems.add(addCarImageTemplate);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return imageItems.size();
	}

	/**
	 * Returns no slot, so callers read slots through getImageItems.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return CAR_IMAGE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case CAR_IMAGE_ITEM:
			// A recycled view is reused only when its holder type matches. The shared imageHolder
			// field is reassigned on every call, and showBitmap relies on that.
			if (convertView == null || ((ViewHolder) convertView.getTag()).getType() != type) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.item_add_car_image, null);
				imageHolder = new ViewHolderImage();
				imageHolder.image = (ImageView) convertView
						.findViewById(R.id.item_add_car_image_image);
				imageHolder.title = (TextView) convertView
						.findViewById(R.id.item_add_car_image_text);
				imageHolder.hasText = (TextView) convertView
						.findViewById(R.id.item_add_car_image_has_text);
				convertView.setTag(imageHolder);
			} else {
				imageHolder = (ViewHolderImage) convertView.getTag();
			}
			// The title text is set on both labels. Which label is visible depends on whether the
			// slot holds an image.
			final CarImageTemplate imageItem = imageItems.get(position);
			imageHolder.title.setText(imageItem.getTitle());
			imageHolder.hasText.setText(imageItem.getTitle());
			if (!TextUtils.isEmpty(imageItem.getLocalPath())) {
				showBitmap(imageItem.getLocalPath());
				imageHolder.title.setVisibility(View.GONE);
				imageHolder.hasText.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(imageItem.getLink())) {
				// Remote images are requested with "type=small&wf=2". The listener only logs the
				// loaded bitmap's size and URI.
				ImageLoaderManager.getLoader().displayImage(
						Utils.addUrlParameters(imageItem.getLink(), "type=small&wf=2"),
						imageHolder.image,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {

							}

							@Override
							public void onLoadingFailed(String s, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String s, View view,
									Bitmap bitmap) {
								Log.d("bitmap",
										"bitmap:" + bitmap.getHeight() + ","
												+ bitmap.getWidth());
								Log.d("bitmap", "s:" + s);

							}

							@Override
							public void onLoadingCancelled(String s, View view) {

							}
						});
				imageHolder.title.setVisibility(View.GONE);
				imageHolder.hasText.setVisibility(View.VISIBLE);
			} else {
				// Empty slots show their background image if one is given, otherwise the built-in
				// add-image drawable, with the title label visible.
				if (TextUtils.isEmpty(imageItem.getBackground())) {
					imageHolder.image
							.setImageResource(R.drawable.btn_add_image_no_text);
				} else {
					ImageLoaderManager.getLoader().displayImage(
							Utils.addUrlParameters(imageItem.getBackground(), "type=small&wf=2"),
							imageHolder.image);
				}
				imageHolder.title.setVisibility(View.VISIBLE);
				imageHolder.hasText.setVisibility(View.GONE);
			}

			break;
		}
		return convertView;
	}

	/**
	 * Draws into the image view of whichever holder getView assigned last, so it is only correct
	 * when called from within getView.
	 */
	private void showBitmap(String path) {
		Bitmap bitmap = ImageUtil.getFileBitmap(path, 200);
		imageHolder.image.setImageBitmap(bitmap);

	}

	class ViewHolder {
		int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

	}

	class ViewHolderImage extends ViewHolder {
		TextView hasText;
		TextView title;
		ImageView image;
	}
}
