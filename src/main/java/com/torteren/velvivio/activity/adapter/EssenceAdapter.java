/*
 * Shows each car in the app's shared essence case list as one card, and lets the user number cars
 * in the order they are picked, up to MAX_CAR_ESSENCE. The row count and every bind read the list
 * again from activity.getApp().getAddEssence(), so the adapter keeps no copy and changes to that
 * list show up on the next bind. A card's badge number is the CarInfoSort index, where 0 means not
 * picked. Tapping the badge picks or unpicks the car. Tapping the avatar opens the seller's page
 * and tapping the card opens the car detail; each passes its object through setIntentParams along
 * with an id extra.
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
import com.torteren.velvivio.activity.user.UserPageActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.views.recyclerView.RecyclerViewAdapter;
import com.torteren.velvivio.web.entity.CarInfoSort;

import java.util.List;

public class EssenceAdapter extends RecyclerViewAdapter {
    /**
     * Gives access to the app-wide essence state and city config, and is used to start screens and
     * show toasts; the subclasses use it too.
     */
    protected BaseActivity activity;
    /**
     * Upper bound on picked cars; a pick is refused once getSortCar() reaches this value.
     */
    protected static final int MAX_CAR_ESSENCE = 20;

    public EssenceAdapter(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows rather than throwing.
        List<CarInfoSort> list = activity.getApp().getAddEssence().getCases();
        return (list != null) ? list.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_essence_car, parent, false);
        return new BodyViewHolder(v);
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        // The listeners below capture this element, so each rebind of a recycled holder replaces
        // them with listeners for the new position.
        final CarInfoSort carInfo = activity.getApp().getAddEssence().getCases().get(position);
        final BodyViewHolder itemHolder = (BodyViewHolder) holder;
        // Only the first picture is shown, and a car with an empty picture list throws here.
        String imgUrl = carInfo.getCarInfo().getPictures().get(0).getLink();
        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(imgUrl, "type=normal&wf=2"), itemHolder.carImg);
        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(carInfo.getCarInfo().getBiz().getAvatar(), "type=u200&wf=2"),itemHolder.userAvatar);

        String mainTitle = carInfo.getCarInfo().getSeries_name() + " " + carInfo.getCarInfo().getModel_name() + " ";
        // Joins mileage, registration year and city name with full-width commas.
        String subTitle = carInfo.getCarInfo().getMileageText() + "， " + DateUtil.format(carInfo.getCarInfo().getRegister_time(), "yyyy年") +
                "， " + activity.getApp().getConfigObj().getCityName(carInfo.getCarInfo().getCity());
        itemHolder.mainTitle.setText(mainTitle);
        itemHolder.subTitle.setText(subTitle);
        itemHolder.price.setText(carInfo.getCarInfo().getRetail_priceText());
        itemHolder.priceUnit.setText("万");

        // Index 0 means not picked and shows an empty unselected badge; any other index shows that
        // pick number on the selected badge.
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
                    // Picking is refused with a toast when getSortCar() already reports
                    // MAX_CAR_ESSENCE or more.
                    if (activity.getApp().getAddEssence().getSortCar() >= MAX_CAR_ESSENCE) {
                        activity.showToast("最多能选" + MAX_CAR_ESSENCE + "辆车");
                        return;
                    }
                    ((TextView)v).setText("" + (activity.getApp().getAddEssence().getSortCar() + 1));
                    ((TextView)v).setBackgroundResource(R.drawable.icon_red_select);
                    // The new index is getSortCar() + 1, so with 3 reported both the label and the
                    // index become 4; the label is set on the view directly, without a rebind.
                    carInfo.setIndex(activity.getApp().getAddEssence().getSortCar() + 1);
                } else {
                    // Unpicking hands the old index to removeCarSort and then rebinds every row,
                    // so all badges show the indexes now held in the shared list.
                    activity.getApp().getAddEssence().removeCarSort(carInfo.getIndex());
                    ((TextView)v).setText("");
                    ((TextView)v).setBackgroundResource(R.drawable.icon_red_unselect);
                    notifyDataSetChanged();
                }
                activity.hideImm();
            }
        });

        itemHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seller id is turned into a string and used both as the extra and as the key
                // passed to setIntentParams with the seller object.
                String userSuffix = "" + carInfo.getCarInfo().getBiz().getId();
                Intent intent = new Intent(activity, UserPageActivity.class);
                intent.putExtra("userSuffix", userSuffix);
                activity.getApp().setIntentParams("user_info", carInfo.getCarInfo().getBiz(), userSuffix);
                activity.startActivity(intent);
            }
        });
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
     * Caches the card's views once per inflated row, so binds avoid repeated findViewById lookups.
     */
    private class BodyViewHolder extends RecyclerView.ViewHolder {

        ImageView carImg;
        ImageView userAvatar;
        TextView mainTitle;
        TextView subTitle;
        TextView price;
        TextView priceUnit;
        TextView selectNum;

        public BodyViewHolder(View itemView) {
            super(itemView);
            carImg = (ImageView) itemView.findViewById(R.id.item_add_essence_car_image);
            userAvatar = (ImageView) itemView.findViewById(R.id.item_add_essence_car_avatar);
            mainTitle = (TextView) itemView.findViewById(R.id.item_add_essence_car_title_main);
            subTitle = (TextView) itemView.findViewById(R.id.item_add_essence_car_title_sub);
            price = (TextView)itemView.findViewById(R.id.item_add_essence_car_price);
            priceUnit = (TextView)itemView.findViewById(R.id.item_add_essence_car_price_unit);
            selectNum = (TextView) itemView.findViewById(R.id.item_add_essence_car_checked);
        }
    }
}
