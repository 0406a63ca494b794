/*
 * Lays out the shared essence case list two cars per row, and each half shows its own card with
 * photo, avatar, titles, city, price and pick badge. Row p binds element 2p to the left half and,
 * when it exists, element 2p+1 to the right half; an odd count leaves the last right half hidden.
 * Both halves follow the same pick rules as EssenceAdapter: index 0 means unpicked, picks are
 * capped at MAX_CAR_ESSENCE, and unpicking rebinds the whole list. Avatar taps open the seller
 * page and half-card taps open the car detail, each passing the object through setIntentParams.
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
import com.torteren.velvivio.web.entity.CarInfoSort;

import java.util.List;

public class EssenceTwoColumnAdapter extends EssenceAdapter {

    public EssenceTwoColumnAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public int getCount() {
        // Read again on every call so the row count tracks the shared list.
        List<CarInfoSort> list = activity.getApp().getAddEssence().getCases();
        // two cars per row
        if (list != null && list.size() > 0) {
            // Rounds n / 2 up: 5 cars give 4/2+1 = 3 rows, 4 cars give 3/2+1 = 2 rows, and 1 car
            // gives 1 row.
            return (list.size() - 1) / 2 + 1;
        } else {
            // The size > 0 check matters, because for an empty list (0 - 1) / 2 + 1 is 1 in Java
            // integer division.
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // Each inflated row holds both halves; the holder below looks up the left and right views.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_essence_car_two, parent, false);
        return new BodyViewHolder(v);
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        final BodyViewHolder itemHolder = (BodyViewHolder) holder;

        // The left half of row p is element 2p, which exists for every p below getCount().
        final CarInfoSort carInfo = activity.getApp().getAddEssence().getCases().get(position * 2);
        // Requires at least one picture, and the first is shown.
        String imgUrl = carInfo.getCarInfo().getPictures().get(0).getLink();
        // The picture and avatar URLs get different parameter strings appended by
        // Utils.addUrlParameters.
        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(imgUrl, "type=normal&wf=2"), itemHolder.carImg);
        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(carInfo.getCarInfo().getBiz().getAvatar(), "type=u200&wf=2"),itemHolder.userAvatar);

        String mainTitle = carInfo.getCarInfo().getSeries_name() + " " + carInfo.getCarInfo().getModel_name() + " ";
        // Unlike the single-column cards, the subtitle uses the "yyyy.M" date pattern, and the
        // city goes to its own view.
        String subTitle = carInfo.getCarInfo().getMileageText() + "， " + DateUtil.format(carInfo.getCarInfo().getRegister_time(), "yyyy.M");
        itemHolder.mainTitle.setText(mainTitle);
        itemHolder.subTitle.setText(subTitle);
        itemHolder.city.setText(activity.getApp().getConfigObj().getCityName(carInfo.getCarInfo().getCity()));
        itemHolder.price.setText(carInfo.getCarInfo().getRetail_priceText());
        itemHolder.priceUnit.setText("万");

        // 0 shows an empty unselected badge; otherwise the badge shows the stored pick number.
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
                    // A pick is refused with a toast when getSortCar() is already at or above the
                    // cap.
                    if (activity.getApp().getAddEssence().getSortCar() >= MAX_CAR_ESSENCE) {
                        activity.showToast("最多能选" + MAX_CAR_ESSENCE + "辆车");
                        return;
                    }
                    ((TextView)v).setText("" + (activity.getApp().getAddEssence().getSortCar() + 1));
                    ((TextView)v).setBackgroundResource(R.drawable.icon_red_select);
                    // The new index is getSortCar() + 1; only this badge is updated directly, with
                    // no rebind.
                    carInfo.setIndex(activity.getApp().getAddEssence().getSortCar() + 1);
                } else {
                    // Unpicking passes the old index to removeCarSort and then rebinds every row,
                    // so both halves of all rows show the indexes now stored.
                    activity.getApp().getAddEssence().removeCarSort(carInfo.getIndex());
                    ((TextView)v).setText("");
                    ((TextView)v).setBackgroundResource(R.drawable.icon_red_unselect);
                    notifyDataSetChanged();
                }
                activity.hideImm();
            }
        });

        // The left avatar opens the left car's seller page; the id string is both the extra and
        // the setIntentParams key.
        itemHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userSuffix = "" + carInfo.getCarInfo().getBiz().getId();
                Intent intent = new Intent(activity, UserPageActivity.class);
                intent.putExtra("userSuffix", userSuffix);
                activity.getApp().setIntentParams("user_info", carInfo.getCarInfo().getBiz(), userSuffix);
                activity.startActivity(intent);
            }
        });
        // The listener is set on the left container rather than the whole row, so each half opens
        // its own car's detail.
        itemHolder.containerL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CarDetailActivity.class);
                String carInfoSuffix = "" + carInfo.getCarInfo().getId();
                intent.putExtra("carInfoSuffix", carInfoSuffix);
                activity.getApp().setIntentParams("car_info", carInfo.getCarInfo(), carInfoSuffix);
                activity.startActivity(intent);
            }
        });
        // The right half is bound only when 2p + 1 is a valid index; for example, row 2 of a 5-car
        // list binds element 4 on the left and hides the right half.
        if (position * 2 + 1 < activity.getApp().getAddEssence().getCases().size()) {
            // Same binding as the left half, but against carInfoR and the right-half views.
            final CarInfoSort carInfoR = activity.getApp().getAddEssence().getCases().get(position * 2 + 1);
            String imgUrlR = carInfoR.getCarInfo().getPictures().get(0).getLink();
            ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(imgUrlR, "type=normal&wf=2"), itemHolder.carImgR);
            ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(carInfoR.getCarInfo().getBiz().getAvatar(), "type=u200&wf=2"), itemHolder.userAvatarR);

            String mainTitleR = carInfoR.getCarInfo().getSeries_name() + " " + carInfoR.getCarInfo().getModel_name() + " ";
            String subTitleR = carInfoR.getCarInfo().getMileageText() + "， " + DateUtil.format(carInfoR.getCarInfo().getRegister_time(), "yyyy.M");
            itemHolder.mainTitleR.setText(mainTitleR);
            itemHolder.subTitleR.setText(subTitleR);
            itemHolder.cityR.setText(activity.getApp().getConfigObj().getCityName(carInfoR.getCarInfo().getCity()));
            itemHolder.priceR.setText(carInfoR.getCarInfo().getRetail_priceText());
            itemHolder.priceUnitR.setText("万");

            if (carInfoR.getIndex() == 0) {
                itemHolder.selectNumR.setText("");
                itemHolder.selectNumR.setBackgroundResource(R.drawable.icon_red_unselect);
            } else {
                itemHolder.selectNumR.setText("" + carInfoR.getIndex());
                itemHolder.selectNumR.setBackgroundResource(R.drawable.icon_red_select);
            }
            itemHolder.selectNumR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Right-half picks are checked against the same cap and the same getSortCar()
                    // value as left-half picks.
                    if (carInfoR.getIndex() == 0) {
                        if (activity.getApp().getAddEssence().getSortCar() >= MAX_CAR_ESSENCE) {
                            activity.showToast("最多能选" + MAX_CAR_ESSENCE + "辆车");
                            return;
                        }
                        ((TextView)v).setText("" + (activity.getApp().getAddEssence().getSortCar() + 1));
                        ((TextView)v).setBackgroundResource(R.drawable.icon_red_select);
                        carInfoR.setIndex(activity.getApp().getAddEssence().getSortCar() + 1);
                    } else {
                        activity.getApp().getAddEssence().removeCarSort(carInfoR.getIndex());
                        ((TextView)v).setText("");
                        ((TextView)v).setBackgroundResource(R.drawable.icon_red_unselect);
                        // A full rebind, so the left half and the other rows also refresh.
                        notifyDataSetChanged();
                    }
                    activity.hideImm();
                }
            });

            itemHolder.userAvatarR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the carInfoR captured for this bind, so it opens the right car's
                    // seller.
                    String userSuffix = "" + carInfoR.getCarInfo().getBiz().getId();
                    Intent intent = new Intent(activity, UserPageActivity.class);
                    intent.putExtra("userSuffix", userSuffix);
                    activity.getApp().setIntentParams("user_info", carInfoR.getCarInfo().getBiz(), userSuffix);
                    activity.startActivity(intent);
                }
            });
            itemHolder.containerR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CarDetailActivity.class);
                    String carInfoSuffix = "" + carInfoR.getCarInfo().getId();
                    intent.putExtra("carInfoSuffix", carInfoSuffix);
                    activity.getApp().setIntentParams("car_info", carInfoR.getCarInfo(), carInfoSuffix);
                    activity.startActivity(intent);
                }
            });
            // Must be set visible here because a recycled holder may have had its right half
            // hidden for a shorter final row.
            itemHolder.containerR.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the empty half's space in the row.
            itemHolder.containerR.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Caches the views of both halves once per inflated row: left fields have no suffix and right
     * fields end in R.
     */
    private class BodyViewHolder extends RecyclerView.ViewHolder {

        ImageView carImg;
        ImageView userAvatar;
        TextView mainTitle;
        TextView subTitle;
        TextView price;
        TextView priceUnit;
        TextView city;
        TextView selectNum;
        /**
         * The left half's clickable container, separate from the row view so the two halves open
         * different cars.
         */
        View containerL;

        /**
         * The right half's container; its visibility is set on each bind, depending on whether the
         * row has a second car.
         */
        View containerR;
        ImageView carImgR;
        ImageView userAvatarR;
        TextView mainTitleR;
        TextView subTitleR;
        TextView priceR;
        TextView priceUnitR;
        TextView cityR;
        TextView selectNumR;

        public BodyViewHolder(View itemView) {
            super(itemView);
            carImg = (ImageView) itemView.findViewById(R.id.item_add_essence_car_image_l);
            userAvatar = (ImageView) itemView.findViewById(R.id.item_add_essence_car_avatar_l);
            mainTitle = (TextView) itemView.findViewById(R.id.item_add_essence_car_title_main_l);
            subTitle = (TextView) itemView.findViewById(R.id.item_add_essence_car_title_sub_l);
            price = (TextView) itemView.findViewById(R.id.item_add_essence_car_price_l);
            priceUnit = (TextView) itemView.findViewById(R.id.item_add_essence_car_price_unit_l);
            city = (TextView) itemView.findViewById(R.id.item_add_essence_car_city_l);
            selectNum = (TextView) itemView.findViewById(R.id.item_add_essence_car_checked_l);
            containerL = itemView.findViewById(R.id.item_add_essence_car_list_container_l);

            containerR = itemView.findViewById(R.id.item_add_essence_car_list_container_r);
            carImgR = (ImageView) itemView.findViewById(R.id.item_add_essence_car_image_r);
            userAvatarR = (ImageView) itemView.findViewById(R.id.item_add_essence_car_avatar_r);
            mainTitleR = (TextView) itemView.findViewById(R.id.item_add_essence_car_title_main_r);
            subTitleR = (TextView) itemView.findViewById(R.id.item_add_essence_car_title_sub_r);
            priceR = (TextView) itemView.findViewById(R.id.item_add_essence_car_price_r);
            priceUnitR = (TextView) itemView.findViewById(R.id.item_add_essence_car_price_unit_r);
            cityR = (TextView) itemView.findViewById(R.id.item_add_essence_car_city_r);
            selectNumR = (TextView) itemView.findViewById(R.id.item_add_essence_car_checked_r);
        }
    }
}
