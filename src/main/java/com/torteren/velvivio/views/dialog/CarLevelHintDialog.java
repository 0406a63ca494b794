/*
 * Shows five inspection levels, one per text row, as "code    name", and colours the row that
 * matches level. The levels come from the activity's config object; when that list is null or
 * empty, they come from a JSON string in HttpCacheTable, decoded with Gson. A tap anywhere on the
 * layout dismisses it. level is read only once, in onCreateView, so setLevel must be called before
 * the dialog is shown.
 */
package com.torteren.velvivio.views.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.component.db.HttpCacheTable;
import com.torteren.velvivio.web.entity.InspectLevel;

import java.util.ArrayList;
import java.util.List;

public class CarLevelHintDialog extends DialogFragment implements View.OnClickListener{
    List<TextView> textViewList;
    /**
     * This is an index into the level list, not a row number: it is compared with i + dif. With a
     * six-entry list, dif is 1, so level 3 colours row i = 2.
     */
    int level;
    protected View mLayout;

    public void setLayout(View view) {
        mLayout = view;
    }

    public View getLayout() {
        return mLayout;
    }

    public View findViewById(int id) {
        return mLayout.findViewById(id);
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException only at the
     * caller's assignment.
     */
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes first; it
        // removes the dialog's title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setLayout(inflater.inflate(R.layout.dialog_car_level_hint, container, false));
        // The order matters: initData fills the rows that initView collected, and initEvent uses
        // the layout stored just above.
        initView();
        initData();
        initEvent();
        return getLayout();
    }

    private void initView(){
        textViewList = new ArrayList<>();
        textViewList.add((TextView) $(R.id.dialog_car_level_hint_1));
        textViewList.add((TextView) $(R.id.dialog_car_level_hint_2));
        textViewList.add((TextView) $(R.id.dialog_car_level_hint_3));
        textViewList.add((TextView) $(R.id.dialog_car_level_hint_4));
        textViewList.add((TextView) $(R.id.dialog_car_level_hint_5));
    }

    private void initData(){
        List<InspectLevel> inspectLevelList
                = getBaseActivity().getConfigObj().getInspect_level();
        if (inspectLevelList == null || inspectLevelList.size() == 0) {
            HttpCacheTable table = new HttpCacheTable(getActivity());
            Gson gson = new Gson();
            inspectLevelList = gson.fromJson(table.getValue(HttpCacheTable.KEY_INSPECT_LEVEL),
                            new TypeToken<List<InspectLevel>>() {}.getType());
        }
        // With exactly six entries, the first is skipped and the rows show entries 1 to 5. Any
        // other size starts at entry 0, and only the first five entries are read.
        int dif = 0;
        if (inspectLevelList != null && inspectLevelList.size() == 6) {
            dif = 1;
        }
        // Fewer than five entries, a null entry or no list at all throws inside the loop. The whole
        // layout is then hidden rather than shown half filled.
        try {
            for (int i = 0; i < textViewList.size(); i++) {
                TextView txt = textViewList.get(i);
                txt.setText(inspectLevelList.get(i + dif).getCode() + "    " +
                        inspectLevelList.get(i + dif).getName());
                // Only the row whose list index equals level gets the colour; no colour is reset,
                // since each row is freshly inflated.
                if (level == i + dif){
                    txt.setTextColor(
                            getActivity().getResources().getColor(R.color.car_detail_inspect_level));
                }
            }
        } catch (Exception e){
            getLayout().setVisibility(View.GONE);
        }
    }

    private void initEvent(){
        getLayout().setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            default:
                dismiss();
                break;
        }
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
