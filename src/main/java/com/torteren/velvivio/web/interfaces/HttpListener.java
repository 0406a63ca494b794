/*
 * Gathers the success and failure callbacks that the request classes report to, each as an empty
 * method, so a screen subclasses it and overrides only the results it needs; any result not
 * overridden is silently dropped. Callbacks come in pairs: the success form carries the decoded
 * data, and most failure forms carry a message plus a numeric code. A request class holds one
 * instance and calls it from its response handler. For example, GetTransportFeeInterface calls
 * getTransportFeeSuccess with the "fee" text or getTransportFeeFailure with the content and code.
 */
package com.torteren.velvivio.web.interfaces;

import com.velvivio.upload.HttpUploadVo;
import com.torteren.velvivio.web.entity.AdObj;
import com.torteren.velvivio.web.entity.AppAds;
import com.torteren.velvivio.web.entity.CarImageTemplate;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.CarInfoBuyObj;
import com.torteren.velvivio.web.entity.CarOfferObj;
import com.torteren.velvivio.web.entity.CarSaveInfo;
import com.torteren.velvivio.web.entity.ConfigItem;
import com.torteren.velvivio.web.entity.ConfigObj;
import com.torteren.velvivio.web.entity.ConsultObj;
import com.torteren.velvivio.web.entity.ConsultReplyObj;
import com.torteren.velvivio.web.entity.EssenceArticle;
import com.torteren.velvivio.web.entity.ExclusiveVo;
import com.torteren.velvivio.web.entity.Hotspot;
import com.torteren.velvivio.web.entity.ImageItem;
import com.torteren.velvivio.web.entity.ImageSendVO;
import com.torteren.velvivio.web.entity.NiuROfNiuxrInfo;
import com.torteren.velvivio.web.entity.SpecialServiceObj;
import com.torteren.velvivio.web.entity.TopSearchTerm;
import com.torteren.velvivio.web.entity.TradeInfo;
import com.torteren.velvivio.web.entity.UploadImgObj;
import com.torteren.velvivio.web.entity.UserCommentObj;
import com.torteren.velvivio.web.entity.UserInfo;

import java.util.List;

public class HttpListener {
    public void getLoginCodeSuccess() {}


    /**
     * In the (String, int) failure callbacks here, errorMsg or content is the text the request
     * class passes and code is the numeric code it passes alongside.
     */
    public void getLoginCodeFailure(String errorMsg, int code) {}


    /**
     * Takes the user first and the token second; registerSuccess takes the same two values in the
     * opposite order.
     */
    public void loginSuccess(UserInfo userInfo, String token) {}


    public void loginFailure(String errorMsg, int code) {}


    /**
     * The three config callbacks share the ConfigObj type but are separate methods, so an override
     * must match the variant its request actually calls.
     */
    public void getConfigSuccess(ConfigObj configObj) {}


    public void getConfigFailure(String errorMsg, int code) {}


    public void getConfigWithoutCarsSuccess(ConfigObj configObj) {}


    public void getConfigWithoutCarsFailure(String errorMsg, int code) {}


    public void getConfigCarsIncrementSuccess(ConfigObj configObj) {}


    public void getConfigCarsIncrementFailure(String errorMsg, int code) {}


    /**
     * Delivers three results from one response: the car list, the list of bound businesses and an
     * ad object. getNewCarInfoListSuccess has the same shape.
     */
    public void getCarInfoListSuccess(List<CarInfo> carInfoList, List<UserInfo> bindBizList, AdObj adObj) {}


    public void getCarInfoListFailure(String errorMsg, int code) {}


    public void getNewCarInfoListSuccess(List<CarInfo> carInfoList, List<UserInfo> bindBizList, AdObj adObj) {}


    public void getNewCarInfoListFailure(String errorMsg, int code) {}


    public void getCarInfoSuccess(CarInfo carInfo) {}


    public void getCarInfoFailure(String errorMsg, int code) {}

    /**
     * The three similar-car callbacks take the same pair of lists as the car list callback, but
     * with no ad object.
     */
    public void getSimilarSeriesCarInfoListSuccess(List<CarInfo> carInfoList, List<UserInfo> bindBizList) {}


    public void getSimilarSeriesCarInfoListFailure(String errorMsg, int code) {}


    public void getSimilarPriceCarInfoListSuccess(List<CarInfo> carInfoList, List<UserInfo> bindBizList) {}


    public void getSimilarPriceCarInfoListFailure(String errorMsg, int code) {}


    public void getSimilarLevelCarInfoListSuccess(List<CarInfo> carInfoList, List<UserInfo> bindBizList) {}


    public void getSimilarLevelCarInfoListFailure(String errorMsg, int code) {}


    public void getCarOfferListByCarIdSuccess(List<CarOfferObj> carOfferObjList) {}


    public void getCarOfferListByCarIdFailure(String errorMsg, int code) {}


    public void getCarOfferListByUserIdSuccess(List<CarOfferObj> carOfferObjList) {}


    /**
     * An override must repeat this name exactly as spelled; a differently spelled method in a
     * subclass is just a new method, and this no-op still runs.
     */
    public void getCarOfferListByUserIdFailuree(String errorMsg, int code) {}


    public void addCarOfferSuccess() {}


    public void addCarOfferFailure(String errorMsg, int code) {}


    /**
     * The car state-change callbacks from here through the delete pair carry no payload. Success
     * only signals that the call completed, and the screen must already know which car it acted
     * on.
     */
    public void setCarInfoStateTradeSuccess() {}


    public void setCarInfoStateTradeFailure(String errorMsg, int code) {}


    public void setCarInfoStateTradeXiaoErSuccess() {}


    public void setCarInfoStateTradeXiaoErFailure(String errorMsg, int code) {}


    public void setCarInfoStateUpSuccess() {}


    public void setCarInfoStateUpFailure(String errorMsg, int code) {}


    public void setCarInfoStateDownSuccess() {}


    public void setCarInfoStateDownFailure(String errorMsg, int code) {}


    public void setCarInfoStateDeleteSuccess() {}


    public void setCarInfoStateDeleteFailure(String errorMsg, int code) {}


    public void addCarInfoFavorSuccess() {}


    public void addCarInfoFavorFailure(String errorMsg, int code) {}


    public void deleteCarInfoFavorSuccess() {}


    public void deleteCarInfoFavorFailure(String errorMsg, int code) {}


    public void getCarInfoFavorListSuccess(List<CarInfo> carInfoList) {}


    public void getCarInfoFavorListFailure(String errorMsg, int code) {}


    public void reportCarInfoSuccess() {}


    public void reportCarInfoFailure(String errorMsg, int code) {}


    public void addCarInfoViewCountSuccess() {}


    public void addCarInfoViewCountFailure(String errorMsg, int code) {}


    public void addCarInfoBuySuccess() {}


    public void addCarInfoBuyFailure(String errorMsg, int code) {}


    public void userIntoBizSuccess() {}

    public void userIntoBizFailure(String errorMsg, int code) {}

    public void getCarInfoBuyListSuccess(List<CarInfoBuyObj> carInfoBuyObjList) {}

    public void getCarInfoBuyListFailure(String errorMsg, int code) {}

    public void getPhoneCheckCodeSuccess() {}

    public void getPhoneCheckCodeFailure(String errorMsg, int code) {}

    public void addUserFocusSuccess() {}

    public void addUserFocusFailure(String errorMsg, int code) {}

    public void delUserFocusSuccess() {}

    public void delUserFocusFailure(String errorMsg, int code) {}

    public void getUserFocusListSuccess(List<UserInfo> userFocusList) {}

    public void getUserFocusListFailure(String errorMsg, int code) {}

    public void getBizListSuccess(List<UserInfo> bizList) {}

    public void getBizListFailure(String errorMsg, int code) {}


    public void getBindBizUserListSuccess(List<UserInfo> userInfoList) {}

    public void getBindBizUserListFailure(String errorMsg, int code) {}


    public void getBizCommentListSuccess(List<UserCommentObj> commentList) {}

    public void getBizCommentListFailure(String errorMsg, int code) {}


    public void getUserCommentListSuccess(List<UserCommentObj> userCommentObjList) {}

    public void getUserCommentListFailure(String errorMsg, int code) {}


    public void addUserCommentSuccess() {}

    /**
     * The name must be matched exactly by an override, just as the success method above it must
     * be.
     */
    public void addUserCommnetFailure(String errorMsg, int code) {}


    public void consultAddSuccess() {}

    public void consultAddFailure(String errorMsg, int code) {}


    public void consultListUserSuccess(List<ConsultObj> consultObjs) {}

    public void consultListUserFailure(String errorMsg, int code) {}


    public void consultListBizSuccess(List<ConsultObj> consultObjs) {}

    public void consultListBizFailure(String errorMsg, int code) {}


    public void consultReplyAddSuccess() {}

    public void consultReplyAddFailuire(String errorMsg, int code) {}


    public void consultReplyListSuccess(List<ConsultReplyObj> consultReplyObjs) {}

    public void consultReplyListFailure(String errorMsg, int code) {}

    /**
     * Two overloads. ImageSendInterface calls this no-argument form after an HttpUploadVo upload,
     * having already written the URL and state into that item. It calls the ImageSendVO form with
     * the decoded reply of a path-based upload.
     */
    public void uploadImageSuccess() {}

    public void uploadImageSuccess(ImageSendVO imageSendVO) {}

    /**
     * ImageSendInterface calls this overload from the path-based upload, passing the local path so
     * the screen can tell which file failed. The HttpUploadVo overload below receives the item
     * itself instead. In both, content is either the handler's failure text or a fixed message.
     */
    public void uploadImageFailure(String content, String path) {}
    
    public void uploadImageFailure(String content, HttpUploadVo vo) {}

    public void addCarSuccess() {}

    public void addCarFailure(String content, int code) {}

    public void uploadCarSuccess(CarInfo carInfo) {}

    public void uploadCarFailure(String content, int code) {}

    public void getCodeSuccess() {}

    public void getCodeFailure(String content, int code) {}

    public void awardSuccess() {}

    public void awardFailure(String content, int code) {}

    /**
     * Takes the token first and the user second, the reverse of loginSuccess, so an override must
     * keep this order.
     */
    public void registerSuccess(String token, UserInfo user) {}

    public void registerFailure(String content, int code) {}

    public void passwrodSuccess() {}

    public void passwrodFailure(String content, int code) {}

    public void getBizCarInfoListSuccess(List<CarInfo> carInfoList, List<ConfigItem> brandList) {}

    public void getBizCarInfoListFailure(String errorMsg, int code) {}

    /**
     * This overload also passes back saleState, so one listener can tell which sale-state list a
     * result belongs to. Its failure form likewise carries saleState as a third int.
     */
    public void getBizCarInfoListSuccess(List<CarInfo> carInfoList, int saleState, List<ConfigItem> brandList) {}

    public void getBizCarInfoListFailure(String errorMsg, int code, int saleState) {}

    public void updateUserInfoSuccess() {}

    public void updateUserInfoFailure(String errorMsg, int code) {}

    public void bindInviteCodeSuccess() {}

    public void bindInviteCodeFailure(String errorMsg, int code) {}

    public void uploadImgSuccess(UploadImgObj imgObj) {}

    public void uploadImgFailure(String errorMsg, int code) {}


    public void feedbackSuccess() {}

    /**
     * Unlike most failure callbacks, it receives only a message and no code; sendCaseShowFailure
     * has the same single-string shape.
     */
    public void feedbackFailure(String error) {

    }

    public void getCarSaveInfoSuccess(CarSaveInfo carSaveInfo) {}

    public void getCarSaveInfoFailure(String errorMsg, int code) {}


    public void getGetContractSuccess(String wap, String download) {}

    public void getGetContractFailure(String errorMsg, int code) {}


    public void getExclusiveSuccess(List<ExclusiveVo> exclusiveVo) {}

    public void getExclusiveFailure(String errorMsg, int code) {}

    public void getAdsAppSuccess(List<AppAds> appAdsList) {}

    public void getAdsAppFailure(String errorMsg, int code) {}


    public void getEmissionSuccess(String name, String url) {}

    public void getEmissionFailure(String errorMsg, int code) {}

    public void getEssenceArticleListSuccess(List<EssenceArticle> essenceArticleList, List<EssenceArticle> myArticleList) {}

    public void getEssenceArticleListFailure(String errorMsg, int code) {}

    public void getEssenceArticleInfoSuccess(List<CarInfo> carInfoList, UserInfo userInfo, EssenceArticle essenceArticle) {}

    public void getEssenceArticleInfoFailure(String errorMsg, int code) {}

    public void getSmsSuccess() {}

    public void getSmsFailure(String errorMsg, int code) {}

    public void getTradeListSuccess(List<TradeInfo> tradeList, List<UserInfo> bizList) {}

    public void getTradeListFailure(String errorMsg, int code) {}


    public void getAllBizSuccess(List<UserInfo> forTestUserInfoList) {}

    public void getAllBizFailure(String errorMsg, int code) {}

    /**
     * GetUserInfoInterface calls this with the UserInfo that Gson decoded from the response's
     * "user" field.
     */
    public void getUserInfoSuccess(UserInfo userInfo) {}

    public void getUserInfoFailure(String errorMsg, int code) {}

    /**
     * Success still carries a boolean, so a completed request can report a negative outcome
     * through isSuc instead of through checkTokenFailure.
     */
    public void checkTokenSuccess(boolean isSuc, UserInfo userInfo) {}

    public void checkTokenFailure(String content, int code) {}

    public void sendCaseShowSuccess() {}

    public void sendCaseShowFailure(String erroMsg) {}

    public void getSpecialServiceListSuccess(List<SpecialServiceObj> objList, AdObj adObj) {}
    
    public void getSpecialServiceListFailure(String errorMsg, int errCode) {}

    public void getAddEssenceSuccess() {
    }

    public void getAddEssenceFailure(String errorMsg, int errCode) {
    }

    public void getHotspotsListSuccess(List<Hotspot> essenceArticleList) {
    }

    public void getHotspotsListFailure(String errorMsg, int errCode) {
    }


    public void getNerxrOurBizSuccess(List<NiuROfNiuxrInfo> ourBizList) {}

    public void getNerxrOurBizFailure(String errorMsg, int errCode) {}

    public void getCarImageTemplateSuccess(List<CarImageTemplate> carImageTemplates) {
    }

    public void getCarImageTemplateFailure(String errorMsg, int errCode) {
    }

    public void addCallPhoneCountSuccess() {
    }

    public void addCallPhoneCountFailure(String errorMsg, int errCode) {
    }

    public void addPushLogSuccess() {}

    public void addPushLogFailure(String errorMsg, int errCode) {}

    public void getStartAdSuccess(String imgUrl, String wapUrl) {}

    public void getStartAdFailure(String errorMsg, int errCode) {}


    public void getSearchSuggestionSuccess(List<String> suggestList) {}

    public void getSearchSuggestionFailure(String error, int errCode) {}

    public void getTopSearchSuccess(List<TopSearchTerm> termList) {}

    public void getTopSearchFailure(String error, int errCode) {}

    /**
     * The total count is passed separately from the list, so it need not equal carList.size().
     */
    public void getSearchCarSuccess(int totalCount,List<CarInfo> carList) {}

    public void getSearchCarFailure(String error, int errCode) {}



    public void getSearchNewCarSuccess(int totalCount, List<CarInfo> carInfoList){};

    public void getSearchNewCarFailure(String error, int errCode){};

    public void getSuggestCarListSuccess(List<CarInfo> carList) {}

    public void getSuggestCarListFailure(String error, int errCode) {}

    public void getCityLocationSuccess(ConfigItem reqItem, ConfigItem locatedItem){}
    public void getCityLocationFailure(String error, int errCode){}



    /**
     * Receives the fee exactly as the "fee" field's text from GetTransportFeeInterface; it is not
     * parsed into a number.
     */
    public void getTransportFeeSuccess(String fee){}
    public void getTransportFeeFailure(String errorMsg, int errCode){}

    public void getImageSliderListSuccess(List<ImageItem> imgList) {}

    public void getImageSliderListFailure(String error, int errCode) {}

    /**
     * Receives the two lists that GetTransportCityInterface decoded from "src_city" and
     * "dst_city", in that order.
     */
    public void getTransportCitySuccess(List<String> srcCity, List<String> dscCity){}
    public void getTransportCityFailure(String errorMsg, int errCode){}


    public void getNearestCitySuccess(ConfigItem locatedItem, ConfigItem findItem){}
    public void getNearestCityFailure(String errorMsg, int errCode ){}
}
