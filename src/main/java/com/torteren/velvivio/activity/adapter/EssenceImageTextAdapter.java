/*
 * Shows the same pick-and-number card list as EssenceAdapter, but with a layout that has no seller
 * avatar, so there is no seller-page link; tapping a card still opens the car detail. It reuses
 * the inherited activity reference and MAX_CAR_ESSENCE cap, and reads the shared essence case list
 * on every count and bind. Because of that, picks made here share one numbering with the other
 * essence adapters.
 */
package com.torteren.velvivio.activity.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.web.entity.CarInfoSort;

import java.util.List;

public class EssenceImageTextAdapter extends EssenceAdapter {

    public EssenceImageTextAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public int getCount() {
        // Same count as the base class: one row per car, and zero for a null list.
        List<CarInfoSort> list = activity.getApp().getAddEssence().getCases();
        return (list != null) ? list.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // Uses a different row layout from the base class; the holder below looks up the same ids
        // as the base holder except the avatar.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_essence_car_three, parent, false);
        // This is the subclass's own private BodyViewHolder, not the base one, so onBindView must
        // cast to this type.
        return new BodyViewHolder(v);
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        final CarInfoSort carInfo = activity.getApp().getAddEssence().getCases().get(position);
        final BodyViewHolder itemHolder = (BodyViewHolder) holder;
        // Requires at least one picture, and only the first is shown.
        String imgUrl = carInfo.getCarInfo().getPictures().get(0).getLink();
        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(imgUrl, "type=normal&wf=2"), itemHolder.carImg);

        String mainTitle = carInfo.getCarInfo().getSeries_name() + " " + carInfo.getCarInfo().getModel_name() + " ";
        // Mileage, registration year and city name, joined with full-width commas as in the base
        // card.
        String subTitle = carInfo.getCarInfo().getMileageText() + "， " + DateUtil.format(carInfo.getCarInfo().getRegister_time(), "yyyy年") +
                "， " + activity.getApp().getConfigObj().getCityName(carInfo.getCarInfo().getCity());
        itemHolder.mainTitle.setText(mainTitle);
        itemHolder.subTitle.setText(subTitle);
        itemHolder.price.setText(carInfo.getCarInfo().getRetail_priceText());
        itemHolder.priceUnit.setText("万");

        // Badge state follows the stored index: 0 shows an empty unselected badge, and any other
        // value shows that number.
        if (carInfo.getIndex() == 0) {
            itemHolder.selectNum.setText("");
            itemHolder.selectNum.setBackgroundResource(R.drawable.icon_red_unselect);
        } else {
            itemHolder.selectNum.setText("" + carInfo.getIndex());
            itemHolder.selectNum.setBackgroundResource(R.drawable.icon_red_select);
        }
        itemHolder.selectNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carInfo.getIndex() == 0) {
                    // Once getSortCar() is at MAX_CAR_ESSENCE or above, a toast reports the limit
                    // and nothing changes.
                    if (activity.getApp().getAddEssence().getSortCar() >= MAX_CAR_ESSENCE) {
                        activity.showToast("最多能选" + MAX_CAR_ESSENCE + "辆车");
                        return;
                    }
                    ((TextView)v).setText("" + (activity.getApp().getAddEssence().getSortCar() + 1));
                    ((TextView)v).setBackgroundResource(R.drawable.icon_red_select);
                    // The index becomes getSortCar() + 1, so with 19 reported this car gets 20.
                    carInfo.setIndex(activity.getApp().getAddEssence().getSortCar() + 1);
                } else {
                    // removeCarSort gets the old index before the view is cleared, and then a full
                    // rebind refreshes every badge.
                    activity.getApp().getAddEssence().removeCarSort(carInfo.getIndex());
                    ((TextView)v).setText("");
                    ((TextView)v).setBackgroundResource(R.drawable.icon_red_unselect);
                    notifyDataSetChanged();
                }
                activity.hideImm();
            }
        });

        // The whole row opens CarDetailActivity, passing the id as an extra and the car through
        // setIntentParams under the same id.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CarDetailActivity.class);
                String carInfoSuffix = "" + carInfo.getCarInfo().getId();
                intent.putExtra("carInfoSuffix", carInfoSuffix);
                activity.getApp().setIntentParams("car_info", carInfo.getCarInfo(), carInfoSuffix);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Holds the six views of the avatar-less layout, looked up once per inflated row.
     */
    private class BodyViewHolder extends RecyclerView.ViewHolder {

        ImageView carImg;
        TextView mainTitle;
        TextView subTitle;
        TextView price;
        TextView priceUnit;
        TextView selectNum;

        public BodyViewHolder(View itemView) {
            super(itemView);
            carImg = (ImageView) itemView.findViewById(R.id.item_add_essence_car_image);
            mainTitle = (TextView) itemView.findViewById(R.id.item_add_essence_car_title_main);
            subTitle = (TextView) itemView.findViewById(R.id.item_add_essence_car_title_sub);
            price = (TextView)itemView.findViewById(R.id.item_add_essence_car_price);
            priceUnit = (TextView)itemView.findViewById(R.id.item_add_essence_car_price_unit);
            selectNum = (TextView) itemView.findViewById(R.id.item_add_essence_car_checked);
        }
    }
}
