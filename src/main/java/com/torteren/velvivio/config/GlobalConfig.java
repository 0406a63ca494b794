/*
 * Holds the app's shared constants in one static holder: string keys for storing and passing
 * values (ids, names, cached JSON, user fields), file-name prefixes, a few numeric thresholds, and
 * strings shaped like Home_Click_* or Detail_To_* that name click and navigation events. The file
 * contains no logic, and other classes read these fields by name. Most fields are static final.
 * TEST_KEY, ADD_CAR_TEST, MOBILE_REG and MAIN_CONTAINER_SCALE_SIZE are plain statics that any code
 * can reassign, and every later reader in the same process sees the new value.
 */
package com.torteren.velvivio.config;

/**
 * Every member is static, so code reads it as GlobalConfig.NAME without an instance. The static
 * final String and int fields are compile-time constants that the compiler copies into each class
 * using them, so a changed value here takes effect only where those classes are recompiled. With
 * String.matches, MOBILE_REG "1[0-9]{10}" accepts exactly eleven digits beginning with 1. Ten
 * digits, twelve digits, or a leading 2 all fail. With Matcher.find it would also match inside a
 * longer string.
 */
public class GlobalConfig {

	/**
	 * Non-final and false by default, so it works as a runtime switch: any class may set it, and
	 * readers see the latest assignment instead of an inlined copy.
	 */
	public static boolean TEST_KEY = false;
	/**
	 * A mutable switch like TEST_KEY that also starts false; the two are independent, and setting
	 * one leaves the other unchanged.
	 */
	public static boolean ADD_CAR_TEST = false;

	/**
	 * 手机号码的正则表达式
	 */
	public static String MOBILE_REG = "1[0-9]{10}";

	/**
	 * base_res,handle_consult_detail,用于拍照的图片宽度。
	 */
	public static final int IMAGE_WIDTH = 4;
	/**
	 * base_res,handle_consult_detail,用于拍照的图片高度。
	 */
	public static final int IMAGE_HEIGHT = 3;
	/**
	 * base_res,用于存储品牌ID
	 */
	public static final String INTENT_BRAND_ID = "brand_id";
	/**
	 * base_res,用于存储品牌名称
	 */
	public static final String INTENT_BRAND_NAME = "brand_name";
	/**
	 * base_res, 浮点
	 */
	public static final String INTENT_CAR_LOAN_PRICE = "car_loan_price";
	/**
	 * base_res,用于存储车辆ID
	 */
	public static final String INTENT_CAR_ID = "car_id";
	/**
	 * base_res,用于存储车系ID
	 */
	public static final String INTENT_CHEXI_ID = "chexi_id";
	/**
	 * base_res,用于存储车系名称
	 */
	public static final String INTENT_CHEXI_NAME = "chexi_name";
	/**
	 * base_res,用于存储车型ID
	 */
	public static final String INTENT_CHEXING_ID = "chexing_id";
	/**
	 * base_res,用于存储车型名称
	 */
	public static final String INTENT_CHEXING_NAME = "chexing_name";
	/**
	 * base_res,用于存储城市ID
	 */
	public static final String INTENT_CITY_ID = "city_id";
	/**
	 * base_res,用于存储城市名称
	 */
	public static final String INTENT_CITY_NAME = "city_name";

	/**
	 * car_offer_and_pic,car_pic,用于存储车辆颜色ID
	 */
	public static final String INTENT_CAR_COLOR_ID = "car_color_id";
	/*
	 * car_offer_and_pic,car_pic,用于存储车辆颜色名称
	 */
	public static final String INTENT_CAR_COLOR_NAME = "car_color_name";
	/**
	 * Only the string value matters to the side that stores and the side that reads, so both must
	 * use this constant or the identical literal.
	 */
	public static final String INTENT_CAR_LOAN_SN = "car_loan_sn";
	/**
	 * Distinct from the car_loan_sn key, so a value put under one is not found under the other.
	 */
	public static final String INTENT_CAR_LOAN_MODEL = "car_loan_model";
	/**
	 * image_detail_guide,car_image_tag,用于表示图片类型
	 */
	public static final String INTENT_IMAGE_DETAIL_TYPE = "image_type";
	/**
	 * image_detail_guide,car_image_tag,用于表示图片网络地址或者是本地图片的地址
	 */
	public static final String INTENT_IMAGE_DETAIL_PATH = "image_path";
	/**
	 * image_detail_guide,car_image_tag
	 */
	public static final String INTENT_IMAGE_DETAIL_NUMBER = "image_number";
	/**
	 * user_center，设置中心传递搜索内容 used_car_search，用户搜索车辆
	 */
	public static final String INTENT_SEARCH_STRING = "search_string";
	/**
	 * chexi，niuren指客户端发动机型选择
	 */
	public static final String INTENT_NIUREN_ID = "niuren_id";
	/**
	 * chexi，niuren指客户端发动机型选择
	 */
	public static final String INTENT_NIUREN_NAME = "niuren_name";
	/**
	 * consult_type,bespoke,存放类型的key.
	 */
	public static final String KEY_CONSULT_INFO = "consult_info";
	/**
	 * car_info,niuren,用户车辆信息
	 */
	public static final String KEY_CAR_INFO = "car_info";
	/**
	 * car_info,用户车辆信息，编辑
	 */
	public static final String KEY_CAR_INFO_MODIFY = "car_info_modify";
	/**
	 * car_info_list,车辆列表信息
	 */
	public static final String KEY_CAR_INFO_LIST = "car_info_json";
	/**
	 * new car list
	 */
	public static final String KEY_NEW_CAR_INFO_LIST = "new_car_info_json";
	/**
	 * car_offer_list,客户端保存车辆信息，当选择基本型号或者上次报价的时候，
	 * 车系名称,车型名称，车型ID，车型价格，当选择上次报价的时候，车系名称没有，车型ID也没有
	 */
	public static final String KEY_CAR_OFFER_LIST_CAR_INFO = "car_offer_list_car_info";
	/**
	 * car_offer_list,客户端保存车辆信息，数组，applyNumber,listPrice,nakedPrice
	 */
	public static final String KEY_CAR_OFFER_LIST = "car_offer_list";
	/**
	 * inspect_type，用于保存专家给商家报价信息
	 */
	public static final String KEY_INSPECT_OBJ = "inspect_obj";
	/**
	 * 本地个人用户信息
	 */
	public static final String KEY_USER_INFO = "user_info";

	/**
	 * 本地个人用户信息
	 */
	public static final String KEY_USER_INFO_STR = "user_info_str";
	/**
	 * 查看交易详情信息
	 */
	public static final String KEY_TRADE_INFO = "trade_info";
	/**
	 * 查看精华文章
	 */
	public static final String KEY_ESSENCE_ARTICLE = "essence_article";
	/**
	 * 进入查看报告的类型
	 */
	public static final String KEY_DOWNLOAD_PDF_TYPE = "download_pdf_type";

	/**
	 * 外饰图片临时地址
	 */
	public static final String CAR_OUT_LOCAL_PATH = "niuerCar_appearance_out_";

	/**
	 * 查看精华文章
	 */
	public static final String CAR_ESSENCE_COVER = "niuerCar_car_essence_cover";

	/**
	 * 查看精华文章放大图片
	 */
	public static final String CAR_ESSENCE_COVER_ZOOM = "niuerCar_car_essence_cover_zoom";

	/**
	 * A prefix ending in an underscore that shares the niuerCar_ start with the other local path
	 * names here; any stored name built from it is found again only by the same exact text.
	 */
	public static final String CAR_BASE_INFO_LOCAL_PATH = "niuerCar_car_base_info_";
	/**
	 * car保存所有的图片
	 */
	public static final String CAR_IMAGE_LOCAL_PATH = "niuerCar_car_iamge_";

	/**
	 * Its value is CAR_IMAGE_LOCAL_PATH plus "temp" ("niuerCar_car_iamge_" + "temp"), so a
	 * startsWith test against CAR_IMAGE_LOCAL_PATH also matches this name.
	 */
	public static final String CAR_IMAGE_TEMP_PATH = "niuerCar_car_iamge_temp";

	/**
	 * 保存用户Id
	 */
	public static final String USER_ID = "user_id";

	/**
	 * 保存用户手机号码
	 */
	public static final String USER_PHONE = "user_phone";

	/**
	 * 保存用户名称
	 */
	public static final String USER_NAME = "user_name";

	/**
	 * 保存用户Token
	 */
	public static final String USER_TOKEN = "user_token";
	/**
	 * 保存用户定位信息
	 */
	public static final String USER_LOCATION = "user_location";
	/**
	 * 保存用户帮助信息
	 */
	public static final String USER_CASE_HELP = "user_case_help";
	/**
	 * 保存用户帮助信息
	 */
	public static final String USER_MAIN_HELP = "user_main_help";
	/**
	 * 评论触发
	 */
	public static final int LIKE_COMMENT_TRIGGER = 3;
	/**
	 * 操作触发
	 */
	public static final int LIKE_CTRL_TRIGGER = 5;
	/**
	 * 下载图片触发
	 */
	public static final int LIKE_DOWNLOAD_IMAGE_TRIGGER = 10;
	/**
	 * 为详情做的cas存储
	 */
	public static final String LIKE_COMMENT_CASE = "comment_case";

	/**
	 * 为详情做的cas存储
	 */
	public static final String LIKE_CTRL_CASE = "ctrl_case";
	/**
	 * 为详情做的cas存储
	 */
	public static final String LIKE_DOWNLOAD_IMAGE = "download_image";
	/**
	 * Unlike the keys around it, this value is a complete file name with a .jpg extension, not a
	 * key or a prefix.
	 */
	public static final String USER_TMP_AVATAR = "user_tmp_avatar.jpg";

	/**
	 * 
	 * 主要列表页八大统计
	 */
	public static final String HOME_BUY_CAR = "Home_Click_Buy_Button";
	/**
	 * The value says Sell_Button while the field says ADD_CAR; only the string leaves the program,
	 * so renaming the field changes nothing recorded, but editing the value does.
	 */
	public static final String HOME_ADD_CAR = "Home_Click_Sell_Button";
	/**
	 * Home values come in two forms, Home_Click_* and Home_To_*; this one is the To form.
	 */
	public static final String HOME_TO_CAR_DETAIL = "Home_To_Detail";
	/**
	 * The value ends in Expert, not User; the USER_PAGE_* group below also mostly reports with an
	 * Expert_ prefix.
	 */
	public static final String HOME_TO_USER_PAGE = "Home_To_Expert";
	/**
	 * The five HOME_FILTER_* values share the Home_Click_ prefix and differ only in their last
	 * word: Brand, Class, Price, City, Sort.
	 */
	public static final String HOME_FILTER_BRAND = "Home_Click_Brand";
	/**
	 * TYPE in the field name corresponds to the word Class in the value.
	 */
	public static final String HOME_FILTER_TYPE = "Home_Click_Class";
	public static final String HOME_FILTER_PRICE = "Home_Click_Price";
	public static final String HOME_FILTER_CITY = "Home_Click_City";
	/**
	 * The new-car screen has its own counterparts, such as HOME_FILTER_SORT_NEW_CAR, whose values
	 * begin with NewCar_ instead of Home_.
	 */
	public static final String HOME_FILTER_SORT = "Home_Click_Sort";
	/**
	 * 点击分享 Home_To_Share_Button
	 */
	public static final String HOME_SHARE_CAR = "Home_To_Share_Button";
	/**
	 * 点击用户修改资料
	 */
	public static final String HOME_USER_MODIFY = "Slidebar_To_Myinformation";
	/**
	 * 主控菜单
	 */
	public static final String MAIN_NAV_HOME = "Home_Click";
	/**
	 * The value starts with OneKeyBuyCar_, the same prefix as BUY_CAR_PHONE and BUY_CAR_GO further
	 * down.
	 */
	public static final String MAIN_NAV_BUY_CAR = "OneKeyBuyCar_Click";
	/**
	 * 菜单新车
	 */
	public static final String MAIN_NAV_NEW_CAR = "NewCar_Click";
	/**
	 * 过滤条件
	 */
	public static final String HOME_FILTER_TYPE_NEW_CAR = "NewCar_Click_Class";
	/**
	 * New-car counterpart of HOME_FILTER_PRICE; the two values differ only in the NewCar_ versus
	 * Home_ prefix.
	 */
	public static final String HOME_FILTER_PRICE_NEW_CAR = "NewCar_Click_Price";
	/**
	 * 横幅
	 */
	public static final String HOME_CLICK_AD_PICTURE = "Home_Click_AD_Picture";
	/**
	 * 特价排序
	 */
	public static final String HOME_FILTER_SORT_NEW_CAR = "NewCar_Click_Sort";
	/**
	 * 品牌选择 NewCar_Click_Brand
	 */
	public static final String HOME_FILTER_BRAND_NEW_CAR = "NewCar_Click_Brand";

	/**
	 * 主界面牛人
	 */
	public static final String MAIN_NIUER_TXT = "Home_Click_Niuer_Icon";
	/**
	 * 主界面牛人图片
	 */
	public static final String MAIN_EXPERT_ICON = "Home_Click_Expert_Icon";
	/**
	 * 主界面新车,特价车
	 */
	public static final String MAIN_NIUER_TEJIA_TXT = "NewCar_Click_NewCar_Icon";

	/**
	 * 主界面搜索
	 */
	public static final String MAIN_SEARCH_ICON = "Home_Click_Search_Icon";
	/**
	 * Pairs with MAIN_SEARCH_ICON, swapping the Home_ prefix for NewCar_.
	 */
	public static final String MAIN_SEARCH_TEJIA_ICON = "NewCar_Click_Search_Icon";
	/**
	 * 任意列表页进入下一页
	 */
	public static final String HOME_TO_USER_PAGE_NEW_CAR = "NewCar_To_Share_Button";
	/**
	 * Mirrors HOME_TO_CAR_DETAIL with a NewCar_ prefix, whereas the field just above it reports
	 * NewCar_To_Share_Button.
	 */
	public static final String HOME_TO_CAR_DETAIL_NEW_CAR = "NewCar_To_Detail";

	/**
	 * 联系车主 OneKeyBuyCar_Click_Phone
	 */
	public static final String BUY_CAR_PHONE = "OneKeyBuyCar_Click_Phone";
	/**
	 * 一键购车
	 */
	public static final String BUY_CAR_GO = "OneKeyBuyCar_Click_Buy";

	/**
	 * 专家详情页统计 用户可以查看该用户信息，车源信息，点评信息
	 */
	public static final String USER_PAGE_CALL_PHONE = "User_Page_Call_Phone";
	/**
	 * From here the group uses Expert_ values, while USER_PAGE_CALL_PHONE keeps a User_Page_ form.
	 */
	public static final String USER_PAGE_SHARE = "Expert_To_Share_Button";
	/**
	 * Review in the value corresponds to COMMENT in the field name.
	 */
	public static final String USER_PAGE_COMMENT = "Expert_Click_Review";
	/**
	 * Concern in the value corresponds to FOCUS in the field name.
	 */
	public static final String USER_PAGE_FOCUS = "Expert_Click_Concern";
	/**
	 * Compare HOME_TO_CAR_DETAIL and HOME_TO_CAR_DETAIL_NEW_CAR, which send the same To_Detail
	 * ending with Home_ and NewCar_ prefixes.
	 */
	public static final String USER_PAGE_TO_CAR_DETAIL = "Expert_To_Detail";

	/**
	 * 设置相关点击
	 */
	public static final String SETTING_CLEAR_CACHE = "MySetting_Click_Clearmomery";
	/**
	 * Holds the same text as MY_SETTING_CLICK_VERSION, so an event sent through either field is
	 * identical. SETTING_CLEAR_CACHE and SETTING_SHARE are equal to their MY_SETTING_CLICK_* twins
	 * in the same way.
	 */
	public static final String SETTING_VERSION = "MySetting_Click_Version";
	public static final String SETTING_SHARE = "MySetting_Click_Appshare";

	/**
	 * Detail_ values use Slide, Click or To as the middle word.
	 */
	public static final String CAR_DETAIL_TOP_IMG_SLIDE = "Detail_Slide_Pic"; // 详情页图片滚动
	public static final String CAR_DETAIL_CAR_PART_MORE = "Detail_Click_More"; // 车辆信息更多按钮
	/**
	 * CAR_DETAIL_PHONE_BIZ and CAR_DETAIL_PHONE_Self give two separate event strings that differ
	 * only in the Biz or Self suffix.
	 */
	public static final String CAR_DETAIL_PHONE_BIZ = "Detail_Click_Phone_Biz";
	public static final String CAR_DETAIL_PHONE_Self = "Detail_Click_Phone_Self";
	/**
	 * Detail_Click_Login_Advice and Detail_Click_Advice are different strings, so each of these
	 * two fields is recorded separately.
	 */
	public static final String CAR_DETAIL_LOGIN_DIALOG_CONSULT = "Detail_Click_Login_Advice";
	public static final String CAR_DETAIL_CONSULT = "Detail_Click_Advice";
	public static final String CAR_DETAIL_CAR_MODIFY = "Detail_To_Modify_Button"; // 修改信息
	public static final String CAR_DETAIL_CAR_UP= "Detail_To_OnSale_Button"; //上架按钮
	public static final String CAR_DETAIL_CAR_DOWN = "Detail_To_OffSale_Button"; //下架按钮
	public static final String CAR_DETAIL_CAR_SMS_RETRY = "Detail_To_ReMessage_Button"; //重新生成短信验证码
	/**
	 * MakeDeal in the value corresponds to SUCCESS in the field name.
	 */
	public static final String CAR_DETAIL_CAR_SUCCESS = "Detail_To_MakeDeal_Button";

	/**
	 * 详情页更多里面的点击相关
	 * 
	 */
	public static final String CAR_DETAIL_SAME_PRICE = "Detail_To_SamePrice";
	/**
	 * Follows the same Detail_To_Same* pattern as SAME_PRICE and SAME_STYLE; only the last word
	 * changes.
	 */
	public static final String CAR_DETAIL_SAME_LEVEL = "Detail_To_SameLevel";
	public static final String CAR_DETAIL_SAME_STYLE = "Detail_To_SameStyle";
	/**
	 * 点击检车提示 Detail_Click_Tips_Button
	 */
	public static final String CAR_DETAIL_CHECK_CAR_HINT = "Detail_Click_Tips_Button";
	/**
	 * 举报 Detail_Click_Report_Button
	 */
	public static final String CAR_DETAIL_JUBAO = "Detail_Click_Report_Button";
	/**
	 * 收藏 Detail_Click_Favor_Button
	 */
	public static final String CAR_DETAIL_FAVOR = "Detail_Click_Favor_Button";
	/**
	 * 分享 Detail_Click_Share_Button
	 */
	public static final String CAR_DETAIL_SHARE = "Detail_Click_Share_Button";
	/**
	 * 点击牛人 Detail_To_Expert
	 */
	public static final String CAR_DETAIL_USER_AVATAR = "Detail_To_Expert";
	/**
	 * 子车源 Detail_Click_Suggest_Car
	 */
	public static final String CAR_DETAIL_SUGGEST_CAR = "Detail_Click_Suggest_Car";
	/**
	 * 详细参数点击 Detail_Click_Parameter
	 */
	public static final String CAR_DETAIL_PARAM = "Detail_Click_Parameter";

	/**
	 * 我的联系 我的交易 汽车资源 我的工具 我的关注 我的收藏 我的设置
	 */
	public static final String MY_CLICK = "My_Click";
	/**
	 * 点击注册 My_To_Register
	 */
	public static final String MY_TO_REGISTER = "My_To_Register";
	/**
	 * 点击我的汽车资源 My_To_UsedCarsResourse
	 */
	public static final String MY_TO_USED_CAR_RESOURCES = "My_To_UsedCarsResourse";

	/**
	 * 我的汽车资源里面点击我要卖车按钮
	 * UsedCarsResourse_Click_MySell_Button
	 */
	public static final String USED_CAR_RESOURCES_CLICK_MY_SELL_BUTTON = "UsedCarsResourse_Click_MySell_Button";

	/**
	 * 我的工具中车商体验 (下一页无点击按钮统计) MyTool_To_Business_Experience
	 */
	public static final String MY_TOOL_TO_BUSINESS_EXPERIENCE = "MyTool_To_Business_Experience";
	/**
	 * 我的工具中二手车体验 (下一页无点击按钮统计) MyTool_To_Buy_Experience
	 */
	public static final String MY_TOOL_TO_BUY_EXPERIENCE = "MyTool_To_Buy_Experience";
	/**
	 * 我的工具中二手车推荐 (下一页无点击按钮统计) MyTool_To_UsedCarRecommend
	 */
	public static final String MY_TOOL_TO_USED_CAR_RECOMMEND = "MyTool_To_UsedCarRecommend";
	/**
	 * 我的工具中购车法规 (下一页无点击按钮统计) MyTool_To_MoveStandard
	 */
	public static final String MY_TOOL_TO_MOVE_STANDARD = "MyTool_To_MoveStandard";
	/**
	 * 我的工具中下次费计算 (下一页无点击按钮统计) MyTool_To_TransferFee
	 */
	public static final String MY_TOOL_TO_TRANSFER_FEE = "MyTool_To_TransferFee";
	/**
	 * 我的工具中签约必备 (下一页无点击按钮统计) MyTool_To_Contract
	 */
	public static final String MY_TOOL_TO_CONTACT = "MyTool_To_Contract";
	/**
	 * 我的工具中热点新闻 (下一页无点击按钮统计)MyTool_To_HotNews
	 */
	public static final String MY_TOOL_TO_HOT_NEWS = "MyTool_To_HotNews";
	/**
	 * 我的工具中征信白名单 (下一页无点击按钮统计) MyTool_To_Credit
	 */
	public static final String MY_TOOL_TO_CREDIT = "MyTool_To_Credit";

	/**
	 * 点击我的工具 MyTool_Click
	 */
	public static final String MYTOOL_CLICK = "MyTool_Click";
	/**
	 * 点击我的成交 My_To_MyDeal
	 */
	public static final String MY_TO_MY_DEAL = "My_To_MyDeal";
	/**
	 * 点击我的收藏 My_To_Myfavor
	 */
	public static final String MY_TO_MY_FAVOR = "My_To_Myfavor";
	/**
	 * 点击我的设置 My_To_MySetting
	 */
	public static final String MY_TO_MY_SETTING = "My_To_MySetting";
	/**
	 * 点击我的二手车订阅 My_To_MyBuy
	 */
	public static final String MY_TO_MY_BUY = "My_To_MyBuy";
	/**
	 * 点击我的牛车经理人 My_To_Serve
	 */
	public static final String MY_TO_SERVE = "My_To_Serve";

	/**
	 * 点击我的关注
	 */
	public static final String MY_TO_MY_CONCENRN = "My_To_Myconcern";

	/**
	 * 点击我的点评 My_To_MyReview
	 */
	public static final String MY_TO_MY_REVIEW = "My_To_MyReview";

	/**
	 * 点击我的包养管理人
	 */
	public static final String MY_TO_BUSINESS = "My_To_Business";
	/**
	 * 我的设置点击 MySetting_Click_Clearmomery 清理缓存 MySetting_Click_Appshare
	 * 设置中心点击软件版本
	 * 
	 * MySetting_Click_Version 用户设置中心点击分享
	 */

	public static final String MY_SETTING_CLICK_CLEAR_MEMORY = "MySetting_Click_Clearmomery";
	public static final String MY_SETTING_CLICK_VERSION = "MySetting_Click_Version";
	public static final String MY_SETTING_CLICK_APP_SHARE = "MySetting_Click_Appshare";

	/**
	 * 用户更多操作
	 */
	public static final String USER_MENU_ESSENCE_LIST = "Slidebar_To_UsedCarRecommen";
	/**
	 * My_To_Login_Tips and My_To_Login below are different strings, so they count as separate
	 * events.
	 */
	public static final String MY_TO_LOGIN_TIPS = "My_To_Login_Tips";
	/**
	 * 外部进行登陆
	 */
	public static final String MY_TO_LOGIN = "My_To_Login";

	/**
	 * 产生关注列表
	 */
	public static final String USER_MENU_FOCUS_LIST = "Slidebar_To_Myconcern";

	/**
	 * 产生收藏列表
	 */
	public static final String USER_MENU_FAVOR_LIST = "Slidebar_To_Myfavor";
	/**
	 * 产生二手车
	 */
	public static final String USER_MENU_MY_BUY_CAR = "Slidebar_To_MyBuy";

	/**
	 * Despite SCORE in the field name, the value is Slidebar_To_MyReview, the slide-bar
	 * counterpart of MY_TO_MY_REVIEW.
	 */
	public static final String USER_MENU_MY_SCORE = "Slidebar_To_MyReview";
	/**
	 * 我的成交
	 */
	public static final String USER_MENU_MY_DEAL = "Slidebar_To_MyDeal";

	/**
	 * 产生用户工具
	 */
	public static final String USER_MENU_TOOL = "Slidebar_To_MyTool";
	/**
	 * 产生用户更多
	 */
	public static final String USER_MENU_SETTING = "Slidebar_To_MySetting";
	/**
	 * 产生开始咨询
	 */
	public static final String USER_MENU_COUNSULT = "Slidebar_To_MyConsult";

	/**
	 * Uses the Slidebar_ prefix like the other USER_MENU_* fields and ends in Login_Bar.
	 */
	public static final String USER_MENU_SHOW_LOGIN_DIALOG = "Slidebar_To_Login_Bar";

	/**
	 * 产生热点文章
	 */
	public static final String USER_MENU_HOT_INFO = "Slidebar_To_HotNews";
	/**
	 * 用户资料页退出登录
	 */
	public static final String USER_MODIFY_LOGOUT = "Myinformation_Click_Logout";
	/**
	 * 侧边栏我的车源
	 */
	public static final String USER_MENU_MY_CARINFO = "Slidebar_To_UsedCarsResourse";
	/**
	 * 特约服务
	 */
	public static final String USER_MENU_SPECIAL_SERVICE = "Slidebar_To_Serve";
	/**
	 * 我的车源中添加车辆
	 */
	public static final String USER_MY_CARINFO_ADD_CAR = "UserCarInfo_AddCar";
	/**
	 * 主控菜单图标
	 */
	public static final String HOME_USER_MENU_ICON = "Home_Click_User_Icon";

	/**
	 * 发布车源的登录
	 */
	public static final String HOME_ADD_CAR_LOGIN_DIALOG = "Home_Click_Login_Resourse";

	/**
	 * 用户图标的登录
	 */
	public static final String HOME_USER_MENU_LOGIN_DIALOG = "Home_Click_Login_UserIcon";
	/**
	 * 主页特约服务图标点击
	 */
	public static final String HOME_SPECIAL_SERVICE_ICON = "Home_Click_Serve_Icon";

	/**
	 * Ends in MyConsult like USER_MENU_COUNSULT but uses the My_To_ prefix instead of
	 * Slidebar_To_.
	 */
	public static final String MY_TO_MY_CONSULT = "My_To_MyConsult";

	/**
	 * 根据主主界面缩放的尺寸
	 */
	public static float MAIN_CONTAINER_SCALE_SIZE = 0.75f;

	/**
	 * A literal with no link to this class's own Java package, com.torteren.velvivio.config;
	 * nothing here ties the two together.
	 */
	public static final String APP_PACKAGE_NAME = "com.torteren.car.secondhand";

	/**
	 * A bare name with no separator or parent path, not a full directory location.
	 */
	public static final String CACHE_STABLE_DIR = "cache_stable_dir";
}
