/*
 * Builds one JSON request describing a car listing and sends it to the server as either a new
 * submission or an update of an existing car. The data comes from the add-car object held by the
 * activity's application, plus the assessment text, price and bargain flag stored in this
 * controller. submitBaseInfo fills four sections ("car", "picture", "bug", "doc"), writes the JSON
 * to FileLog and then picks the request class. Both request classes share one HttpListener, which
 * passes every success or failure back to the activity. The setters must run before
 * submitBaseInfo, or the default values are what get sent.
 */
package com.torteren.velvivio.ctrl;

import android.text.TextUtils;

import com.velvivio.utils.FileLog;
import com.torteren.velvivio.activity.addcar.AddCarAssessActivity;
import com.torteren.velvivio.component.db.AddCarAssessTable;
import com.torteren.velvivio.web.entity.CarComponentDescriptor;
import com.torteren.velvivio.web.entity.CarImage;
import com.torteren.velvivio.web.entity.CarImageTemplate;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.SubmitCarInfoInterface;
import com.torteren.velvivio.web.interfaces.UpdateCarInfoInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCarAssessCtrl {
    private AddCarAssessActivity mActivity;
    /**
     * Sent as the car's "description"; it stays an empty string unless setAssessString is called
     * first.
     */
    private String mAssessString = "";
    /**
     * Sent unchanged as "retail_price", so -1 goes out whenever setPrice was never called before
     * submitBaseInfo.
     */
    private float mPrice = -1;
    /**
     * Sent as "is_yijia": true becomes 1 and false becomes 0.
     */
    private boolean mBargain;
    /**
     * Null until getAddCarAssessTable first creates it, or until setAddCarAssessTable supplies
     * one.
     */
    private AddCarAssessTable addCarAssessTable;
    /**
     * Shared by both the submit and the update request, so each result reaches the activity the
     * same way. An add failure and an upload failure both go to the same httpError with the
     * server's message and code.
     */
    HttpListener httpListener = new HttpListener() {
        @Override
        public void addCarSuccess() {
            mActivity.addCarSuccess();
        }

        @Override
        public void addCarFailure(String msg, int errorCode) {
            mActivity.httpError(msg, errorCode);
        }

        @Override
        public void uploadCarSuccess(CarInfo carInfo) {
            mActivity.uploadCarSuccess(carInfo);
        }

        @Override
        public void uploadCarFailure(String msg, int errorCode) {
            mActivity.httpError(msg, errorCode);
        }
    };

    /**
     * Only stores the activity; every value submitBaseInfo sends is read through it at call time,
     * not captured here.
     */
    public AddCarAssessCtrl(AddCarAssessActivity activity) {
        mActivity = activity;
    }

    /**
     * Assembles the request from the current add-car state and sends it. Each section is filled
     * inside its own try block, so a JSONException only stops that section partway; what was
     * already put is still sent. The request objects report back asynchronously through
     * httpListener rather than by a return value.
     */
    public void submitBaseInfo() {
        JSONObject jsono = new JSONObject();
        JSONObject modelJson = new JSONObject();
        try {
            // Each field is read again from getCarBaseInfo on every line, so the values reflect
            // the base info at the moment of this call.
            modelJson.put("brand_id", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getBrand_id());
            modelJson.put("series_id", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getSeries_id());
            modelJson.put("model_id", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getModel_id());
            modelJson.put("use_type", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getUse_type());
            modelJson.put("city", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getCity_id());
            modelJson.put("mileage", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getMileage());
            modelJson.put("color", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getColor_id());
            modelJson.put("charge", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getCharge());
            modelJson.put("born_time", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getBorn_time());
            modelJson.put("register_time", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getRegister_time());
            modelJson.put("examine_time", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getExamine_time());
            modelJson.put("insurance_time", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getInsurance_time());
            modelJson.put("tax_time", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getTax_time());

            modelJson.put("qa", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getQa_type());
            // For the ORIGIN or OUT_TIME quality types qa_text is sent as an empty string, and for
            // EXTEND it carries the entered text. For any other qa type no qa_text key is written
            // at all.
            if (mActivity.getApp().getAddCarInfo().getCarBaseInfo().getQa_type() == CarInfo.QUALITY_TYPE_ORIGIN ||
                    mActivity.getApp().getAddCarInfo().getCarBaseInfo().getQa_type() == CarInfo.QUALITY_TYPE_OUT_TIME) {
                modelJson.put("qa_text", "");
            } else if (mActivity.getApp().getAddCarInfo().getCarBaseInfo().getQa_type() == CarInfo.QUALITY_TYPE_EXTEND) {
                modelJson.put("qa_text", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getQa_text());
            }


            modelJson.put("car_code", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getCar_code());

            // Images whose URL is empty are skipped, so three VIN images with one blank URL give a
            // two-element array. The array is put even when it ends up empty, so "vin_photo" is
            // always present.
            JSONArray vinjson = new JSONArray();
            for (CarImage item : mActivity.getApp().getAddCarInfo().getCarBaseInfo().getVin_photo_image()) {
                if (TextUtils.isEmpty(item.getImageUrl())) continue;
                vinjson.put(item.getImageUrl());
            }
            modelJson.put("vin_photo", vinjson);
            // The registration number key is left out entirely when the text is empty, instead of
            // being sent as "".
            if (!TextUtils.isEmpty(mActivity.getApp().getAddCarInfo().getCarBaseInfo().getVrc_num()))
                modelJson.put("vrc_num", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getVrc_num());
            JSONArray vrcjson = new JSONArray();
            for (CarImage item : mActivity.getApp().getAddCarInfo().getCarBaseInfo().getVrc_photo_image()) {
                if (TextUtils.isEmpty(item.getImageUrl())) continue;
                vrcjson.put(item.getImageUrl());
            }
            modelJson.put("vrc_photo", vrcjson);
            // Same rule as vrc_num: an empty driving-licence number leaves the key out.
            if (!TextUtils.isEmpty(mActivity.getApp().getAddCarInfo().getCarBaseInfo().getDrl_num()))
                modelJson.put("drl_num", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getDrl_num());

            JSONArray drljson = new JSONArray();
            for (CarImage item : mActivity.getApp().getAddCarInfo().getCarBaseInfo().getDrl_photo_image()) {
                if (TextUtils.isEmpty(item.getImageUrl())) continue;
                drljson.put(item.getImageUrl());
            }
            modelJson.put("drl_photo", drljson);
            modelJson.put("description", mAssessString);
            modelJson.put("retail_price", mPrice);
            modelJson.put("is_yijia", mBargain ? 1 : 0);
            if(mActivity.getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER){
                //用户类型为2且有牛人id时,增加biz_id
                int niuren_id = mActivity.getApp().getAddCarInfo().getCarBaseInfo().getNiuren_id();
                // A niuren id of 0 is treated as "none", so biz_id is omitted even for that user
                // type.
                if(niuren_id != 0){
                    modelJson.put("biz_id", niuren_id);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One object per image template, in list order; the object is appended even if a put
        // inside it failed, so the array length always equals the template count.
        JSONArray picturejson = new JSONArray();
        for (CarImageTemplate item : mActivity.getApp().getAddCarInfo().getImageItems()) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", item.getId());
                json.put("title", item.getTitle());
                json.put("cps_code", item.getCps_code());
                json.put("cps_type", item.getCps_type());
                json.put("limit", item.getLimit());
                json.put("link", item.getLink());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            picturejson.put(json);
        }

        // Component descriptors from four lists go into one array, tagged by "d": 0 for the out
        // list, 1 for the in list, 2 for the base list, 3 for the ctrl list. Items with an empty
        // p_link are skipped. Example: two linked out items and one linked in item give three
        // entries with d values 0, 0, 1.
        JSONArray bugJson = new JSONArray();
        for (CarComponentDescriptor item : mActivity.getApp().getAddCarInfo().getOutList()) {
            if (TextUtils.isEmpty(item.getP_link())) continue;
            JSONObject json = new JSONObject();
            try {
                json.put("d", 0);
                json.put("p_id", item.getP_id());
                json.put("p_link", item.getP_link());
                json.put("description", item.getDescription());
                bugJson.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        for (CarComponentDescriptor item : mActivity.getApp().getAddCarInfo().getInList()) {
            if (TextUtils.isEmpty(item.getP_link())) continue;
            JSONObject json = new JSONObject();
            try {
                json.put("d", 1);
                json.put("p_id", item.getP_id());
                json.put("p_link", item.getP_link());
                json.put("description", item.getDescription());
                bugJson.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        for (CarComponentDescriptor item : mActivity.getApp().getAddCarInfo().getBaseList()) {
            if (TextUtils.isEmpty(item.getP_link())) continue;
            JSONObject json = new JSONObject();
            try {
                json.put("d", 2);
                json.put("p_id", item.getP_id());
                json.put("p_link", item.getP_link());
                json.put("description", item.getDescription());
                bugJson.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        for (CarComponentDescriptor item : mActivity.getApp().getAddCarInfo().getCtrlList()) {
            if (TextUtils.isEmpty(item.getP_link())) continue;
            JSONObject json = new JSONObject();
            try {
                json.put("d", 3);
                json.put("p_id", item.getP_id());
                json.put("p_link", item.getP_link());
                json.put("description", item.getDescription());
                bugJson.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // In the document section, text fields are written only when non-empty and numeric fields
        // only when not -1, so -1 works as "not entered" and the key is omitted.
        JSONObject docJSON = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mActivity.getApp().getAddCarInfo().getCarSaveInfo().getVin()))
                docJSON.put("vin", mActivity.getApp().getAddCarInfo().getCarSaveInfo().getVin());
            if (!TextUtils.isEmpty(mActivity.getApp().getAddCarInfo().getCarSaveInfo().getHost_name()))
                docJSON.put("host_name", mActivity.getApp().getAddCarInfo().getCarSaveInfo().getHost_name());
            if (!TextUtils.isEmpty(mActivity.getApp().getAddCarInfo().getCarSaveInfo().getHost_id()))
                docJSON.put("host_id", mActivity.getApp().getAddCarInfo().getCarSaveInfo().getHost_id());
            if (!TextUtils.isEmpty(mActivity.getApp().getAddCarInfo().getCarSaveInfo().getAgent()))
                docJSON.put("agent", mActivity.getApp().getAddCarInfo().getCarSaveInfo().getAgent());
            if (!TextUtils.isEmpty(mActivity.getApp().getAddCarInfo().getCarSaveInfo().getPhone()))
                docJSON.put("phone", mActivity.getApp().getAddCarInfo().getCarSaveInfo().getPhone());
            if (!TextUtils.isEmpty(mActivity.getApp().getAddCarInfo().getCarSaveInfo().getLp_num()))
                docJSON.put("lp_num", mActivity.getApp().getAddCarInfo().getCarSaveInfo().getLp_num());
            if (mActivity.getApp().getAddCarInfo().getCarSaveInfo().getTransfer_num() != -1)
                docJSON.put("transfer_num", mActivity.getApp().getAddCarInfo().getCarSaveInfo().getTransfer_num());
            if (!TextUtils.isEmpty(mActivity.getApp().getAddCarInfo().getCarSaveInfo().getEngine_num()))
                docJSON.put("engine_num", mActivity.getApp().getAddCarInfo().getCarSaveInfo().getEngine_num());
            if (mActivity.getApp().getAddCarInfo().getCarSaveInfo().getKey_num() != -1)
                docJSON.put("key_num", mActivity.getApp().getAddCarInfo().getCarSaveInfo().getKey_num());
            if (mActivity.getApp().getAddCarInfo().getCarSaveInfo().getCin() != -1)
                docJSON.put("cin", mActivity.getApp().getAddCarInfo().getCarSaveInfo().getCin());


            JSONArray cinjson = new JSONArray();
            // getImageUrl is called straight on the returned image, so each of these photo images
            // must be non-null. Each photo array holds zero or one URL and is always put.
            if (!TextUtils.isEmpty(mActivity.getApp().getAddCarInfo().getCarSaveInfo().getCin_photo_image().getImageUrl())) {
                cinjson.put(mActivity.getApp().getAddCarInfo().getCarSaveInfo().getCin_photo_image().getImageUrl());
            }
            docJSON.put("cin_photo", cinjson);

            JSONArray examinejson = new JSONArray();
            if (!TextUtils.isEmpty(mActivity.getApp().getAddCarInfo().getCarSaveInfo().getExamine_photo_image().getImageUrl())) {
                examinejson.put(mActivity.getApp().getAddCarInfo().getCarSaveInfo().getExamine_photo_image().getImageUrl());
            }
            docJSON.put("examine_photo", examinejson);
            if (mActivity.getApp().getAddCarInfo().getCarSaveInfo().getInvoice() != -1)
                docJSON.put("invoice", mActivity.getApp().getAddCarInfo().getCarSaveInfo().getInvoice());
            JSONArray invoicejson = new JSONArray();
            if (!TextUtils.isEmpty(mActivity.getApp().getAddCarInfo().getCarSaveInfo().getInvoice_photo_image().getImageUrl())) {
                invoicejson.put(mActivity.getApp().getAddCarInfo().getCarSaveInfo().getInvoice_photo_image().getImageUrl());
            }
            docJSON.put("invoice_photo", invoicejson);
            if (mActivity.getApp().getAddCarInfo().getCarSaveInfo().getDpp() != -1)
                docJSON.put("dpp", mActivity.getApp().getAddCarInfo().getCarSaveInfo().getDpp());
            JSONArray dppjson = new JSONArray();
            if (!TextUtils.isEmpty(mActivity.getApp().getAddCarInfo().getCarSaveInfo().getDpp_photo_image().getImageUrl())) {
                dppjson.put(mActivity.getApp().getAddCarInfo().getCarSaveInfo().getDpp_photo_image().getImageUrl());
            }
            docJSON.put("dpp_photo", dppjson);

            if (mActivity.getApp().getAddCarInfo().getCarSaveInfo().getManual() != -1)
                docJSON.put("manual", mActivity.getApp().getAddCarInfo().getCarSaveInfo().getManual());

            if (mActivity.getApp().getAddCarInfo().getCarSaveInfo().getCir() != -1)
                docJSON.put("cir", mActivity.getApp().getAddCarInfo().getCarSaveInfo().getCir());


            if (mActivity.getApp().getAddCarInfo().getCarSaveInfo().getCc() != -1)
                docJSON.put("cc", mActivity.getApp().getAddCarInfo().getCarSaveInfo().getCc());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The four sections are nested under fixed keys; a section that failed partway is still
        // included with whatever it managed to collect.
        try {
            jsono.put("car", modelJson);
            jsono.put("picture", picturejson);
            jsono.put("bug", bugJson);
            jsono.put("doc", docJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The log is written before car_id is added, so for an update the logged JSON does not
        // contain car_id.
        FileLog.writeLog(mActivity, jsono.toString());
        // A nonzero base-info id marks a car that already exists. In that case car_id is added and
        // the update request is used; an id of 0 sends the same body as a new submission.
        if (mActivity.getApp().getAddCarInfo().getCarBaseInfo().getId() != 0) {
            try {
                jsono.put("car_id", mActivity.getApp().getAddCarInfo().getCarBaseInfo().getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UpdateCarInfoInterface updateCarInfoInterface = new UpdateCarInfoInterface(httpListener,mActivity);
            // Both branches send the whole JSON as a string; the response arrives later through
            // httpListener, not here.
            updateCarInfoInterface.request(jsono.toString());
        } else {
            SubmitCarInfoInterface submitCarInfoInterface = new SubmitCarInfoInterface(httpListener,mActivity);
            submitCarInfoInterface.request(jsono.toString());
        }
    }

    /**
     * Returns the text that the next submitBaseInfo will send as "description".
     */
    public String getAssessString() {
        return mAssessString;
    }

    public void setAssessString(String mAssessString) {
        this.mAssessString = mAssessString;
    }

    /**
     * Returns the stored price, which is -1 until setPrice has been called.
     */
    public float getPrice() {
        return mPrice;
    }

    /**
     * Takes effect only on the next submitBaseInfo call; a request already sent is not changed.
     */
    public void setPrice(float mPrice) {
        this.mPrice = mPrice;
    }

    public boolean isBargain() {
        return mBargain;
    }

    /**
     * Stores the flag that the next submitBaseInfo sends as is_yijia 1 or 0.
     */
    public void setBargain(boolean mBargain) {
        this.mBargain = mBargain;
    }


    /**
     * Creates the table on first use with the activity and then returns the same instance on later
     * calls. After setAddCarAssessTable(null), the next call creates a fresh one.
     */
    public AddCarAssessTable getAddCarAssessTable() {
        if (addCarAssessTable == null) {
            addCarAssessTable = new AddCarAssessTable(mActivity);
        }
        return addCarAssessTable;
    }

    /**
     * Replaces the cached table, so later getAddCarAssessTable calls return this instance instead
     * of creating one.
     */
    public void setAddCarAssessTable(AddCarAssessTable addCarAssessTable) {
        this.addCarAssessTable = addCarAssessTable;
    }
}
