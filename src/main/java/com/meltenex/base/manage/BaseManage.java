package com.meltenex.base.manage;

import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App-wide constants. Endpoint constants are path suffixes joined to URL_P by AppUtil; the six
 * used as CONST + id end with "/".
 */
public class BaseManage {

    private static final String HOST = "http://localhost:18080";

    /**
     * Base URL without a trailing "/". Set through setServer, by Myapplication and the debug server switch.
     */
    public static String URL_P;
    /**
     * Public base URL of uploaded objects: ToJsPath + "/" + objectKey.
     */
    public static String ToJsPath;

    /**
     * A release build unless the system property app.debug is "true" (the start command's switch).
     */
    public static boolean DEBUG = Boolean.getBoolean("app.debug");
    public static final boolean isDebug = false;
    public static final boolean ISUSEJIAOTONG = true;

    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String XUNFEI_APP_ID = "YOUR_XUNFEI_APP_ID";
    public static final String Bank_key = "YOUR_BANK_KEY";

    public static String URL_detectionBankCard_bankCard;
    public static String URL_share_share_invitePhone;
    public static String public_goods;

    static {
        setServer(HOST);
    }

    /**
     * Points the app at a server: URL_P and the addresses built from it.
     */
    public static void setServer(String url) {
        URL_P = url;
        ToJsPath = url + "/oss";
        URL_detectionBankCard_bankCard = url + "/detectionBankCard/bankCard";
        URL_share_share_invitePhone = url + "/share/share/invitePhone";
        public_goods = url + "/share/goods?id=";
    }

    /**
     * Log files go to FILEPATH + log + fileName.
     */
    public static final String FILEPATH = externalRoot() + "/zkwl/";
    public static final String log = "File_Log/";
    public static final String image = "image";

    /**
     * ServiceMain timer ticks (one a minute).
     */
    public static final int GPS_Save_Interval = 1;
    public static final int GPS_Update_Interval = 5;

    public static final String code_serviceFence_fencein = "com.meltenex.base.manage.code_serviceFence_fencein";
    public static final String code_serviceFence_receiver = "com.meltenex.base.manage.code_serviceFence_receiver";

    /**
     * Keys of the stored location JSON. MKG_View_Center reads "AMAP_Adcode" and "AMAP_City" literally.
     */
    public static final String AMAP_Latitude = "AMAP_Latitude";
    public static final String AMAP_Longitude = "AMAP_Longitude";
    public static final String AMAP_Address = "AMAP_Address";
    public static final String AMAP_Adcode = "AMAP_Adcode";
    public static final String AMAP_City = "AMAP_City";
    public static final String AMAP_Province = "AMAP_Province";
    public static final String AMAP_District = "AMAP_District";
    public static final String AMAP_Time = "AMAP_Time";
    public static final String AMAP_Speed = "AMAP_Speed";
    public static final String AMAP_AddWay = "AMAP_AddWay";
    public static final String AMAP_Accuracy = "AMAP_Accuracy";
    public static final String AMAP_Up_Time = "AMAP_Up_Time";

    public static JSONObject Consignor_basicDictgoodsDict;
    public static JSONArray SysParam_getInvoiceInfo;
    public static long DataTime;

    public static final String URL_v1_Actual_Familiar_CarAdd = "/v1/Actual/Familiar/CarAdd";
    public static final String URL_v1_Actual_Familiar_CarInfo = "/v1/Actual/Familiar/CarInfo";
    public static final String URL_v1_Actual_familiarcars = "/v1/Actual/familiarcars";
    public static final String URL_v1_Actual_familiarcars_remove = "/v1/Actual/familiarcars/remove";
    public static final String URL_v1_Actual_familiarcars_save = "/v1/Actual/familiarcars/save";
    public static final String URL_v1_Actual_Familiarcars_Search = "/v1/Actual/Familiarcars/Search";
    public static final String URL_v1_Actual_getCompanys = "/v1/Actual/getCompanys";
    public static final String URL_v1_Actual_goods_detail = "/v1/Actual/goods/detail";
    public static final String URL_v1_Actual_goodslist = "/v1/Actual/goodslist";
    public static final String URL_v1_Actual_MakeCargo = "/v1/Actual/MakeCargo";
    public static final String URL_v1_Actual_UserInfo = "/v1/Actual/UserInfo";
    public static final String URL_v1_Actual_Waybill = "/v1/Actual/Waybill";
    public static final String URL_v1_Actual_Waybill_Detail = "/v1/Actual/Waybill/Detail";
    public static final String URL_v1_Actual_Waybill_TailDetail = "/v1/Actual/Waybill/TailDetail";
    public static final String URL_v1_Actual_Waybill_TailsSave = "/v1/Actual/Waybill/TailsSave";

    public static final String URL_v1_consignor_auth_register = "/v1/consignor/auth/register";
    public static final String URL_v1_consignor_auth_updPassword = "/v1/consignor/auth/updPassword";
    public static final String URL_v1_consignor_balance_list = "/v1/consignor/balance/list";
    public static final String URL_v1_consignor_bargain_isThrough = "/v1/consignor/bargain/isThrough";
    public static final String URL_v1_consignor_bargain_list = "/v1/consignor/bargain/list";
    public static final String URL_v1_consignor_basicDictgoodsDict = "/v1/consignor/basicDictgoodsDict";
    public static final String URL_v1_consignor_commonVehicle_addCar = "/v1/consignor/commonVehicle/addCar";
    public static final String URL_v1_consignor_commonVehicle_findPlatVehicles = "/v1/consignor/commonVehicle/findPlatVehicles";
    public static final String URL_v1_consignor_commonVehicle_getPullLoading = "/v1/consignor/commonVehicle/getPullLoading";
    public static final String URL_v1_consignor_commonVehicle_lastLocation = "/v1/consignor/commonVehicle/lastLocation";
    public static final String URL_v1_consignor_commonVehicle_removeCar = "/v1/consignor/commonVehicle/removeCar";
    public static final String Url_v1_consignor_consignorInfo_detail = "/v1/consignor/consignorInfo/detail";
    public static final String URL_v1_consignor_consignorInfo_isDeposit = "/v1/consignor/consignorInfo/isDeposit";
    public static final String URL_v1_consignor_consignorInfo_statistic = "/v1/consignor/consignorInfo/statistic";
    public static final String URL_v1_consignor_consignorInfo_update = "/v1/consignor/consignorInfo/update";
    public static final String URL_v1_consignor_consignorInfo_updConsignor = "/v1/consignor/consignorInfo/updConsignor";
    public static final String URL_v1_consignor_editUser_phone = "/v1/consignor/editUser/phone";
    public static final String URL_v1_consignor_emptyCargo = "/v1/consignor/emptyCargo/";
    public static final String URL_v1_consignor_emptyCargo_list = "/v1/consignor/emptyCargo/list";
    public static final String URL_v1_consignor_finace_payDeposit = "/v1/consignor/finace/payDeposit";
    public static final String URL_v1_consignor_goods_cnacel = "/v1/consignor/goods/cnacel";
    public static final String URL_v1_consignor_goods_historyGoodsList = "/v1/consignor/goods/historyGoodsList";
    public static final String URL_v1_consignor_goods_list = "/v1/consignor/goods/list";
    public static final String URL_v1_consignor_goods_publishGoodsList = "/v1/consignor/goods/publishGoodsList";
    public static final String URL_v1_consignor_goods_sendGoods = "/v1/consignor/goods/sendGoods";
    public static final String URL_v1_consignor_invite = "/v1/consignor/invite";
    public static final String Url_v1_consignor_invoiceInfo_apply = "/v1/consignor/invoiceInfo/apply";
    public static final String Url_v1_consignor_invoiceInfo_canApply = "/v1/consignor/invoiceInfo/canApply";
    public static final String Url_v1_consignor_invoiceInfo_confirmInvoiceInfo = "/v1/consignor/invoiceInfo/confirmInvoiceInfo";
    public static final String Url_v1_consignor_invoiceInfo_delete = "/v1/consignor/invoiceInfo/delete";
    public static final String Url_v1_consignor_invoiceInfo_get = "/v1/consignor/invoiceInfo/get";
    public static final String Url_v1_consignor_invoiceInfo_inventory = "/v1/consignor/invoiceInfo/inventory";
    public static final String Url_v1_consignor_invoiceInfo_list = "/v1/consignor/invoiceInfo/list";
    public static final String Url_v1_consignor_invoiceInfo_note = "/v1/consignor/invoiceInfo/note";
    public static final String Url_v1_consignor_invoiceInfo_record = "/v1/consignor/invoiceInfo/record";
    public static final String Url_v1_consignor_invoiceInfo_save = "/v1/consignor/invoiceInfo/save";
    public static final String Url_v1_consignor_invoiceInfo_update = "/v1/consignor/invoiceInfo/update";
    public static final String Url_v1_consignor_invoiceInfo_updateWaybill = "/v1/consignor/invoiceInfo/updateWaybill";
    public static final String URL_v1_consignor_relevance_list = "/v1/consignor/relevance/list";
    public static final String URL_v1_consignor_userDriver_getDetails = "/v1/consignor/userDriver/getDetails";
    public static final String URL_v1_consignor_waybill = "/v1/consignor/waybill";
    public static final String Url_v1_consignor_waybill_applyPay = "/v1/consignor/waybill/applyPay";
    public static final String Url_v1_consignor_waybill_arrived = "/v1/consignor/waybill/arrived";
    public static final String Url_v1_consignor_waybill_checkWaybill = "/v1/consignor/waybill/checkWaybill";
    public static final String URL_v1_consignor_waybill_createWaybill = "/v1/consignor/waybill/createWaybill";
    public static final String URL_v1_consignor_waybill_createWaybill_goodsId = "/v1/consignor/waybill/createWaybill/goodsId";
    public static final String URL_v1_consignor_waybill_getDriverDetailsList = "/v1/consignor/waybill/getDriverDetailsList";
    public static final String Url_v1_consignor_waybill_list = "/v1/consignor/waybill/list";
    public static final String Url_v1_consignor_waybill_newWaybillBalance = "/v1/consignor/waybill/newWaybillBalance";
    public static final String Url_v1_consignor_waybill_prePay = "/v1/consignor/waybill/prePay";
    public static final String URL_v1_consignor_waybill_returnDeposit = "/v1/consignor/waybill/returnDeposit";
    public static final String URL_v1_consignor_WaybillEdit = "/v1/consignor/WaybillEdit";
    public static final String Url_v1_consignor_waybillTail_cancelWaybill = "/v1/consignor/waybillTail/cancelWaybill";
    public static final String Url_v1_consignor_waybillTail_goodsDamage = "/v1/consignor/waybillTail/goodsDamage";
    public static final String URL_v1_consignor_waybillTail_list = "/v1/consignor/waybillTail/list";

    public static final String URL_v1_driver_auth_captcha = "/v1/driver/auth/captcha";
    public static final String URL_v1_driver_auth_forgetPassword = "/v1/driver/auth/forgetPassword";
    public static final String URL_v1_driver_auth_phone = "/v1/driver/auth/phone";
    public static final String URL_v1_driver_auth_register = "/v1/driver/auth/register";
    public static final String URL_v1_driver_auth_replyToInvite = "/v1/driver/auth/replyToInvite";
    public static final String URL_v1_driver_auth_updPassword = "/v1/driver/auth/updPassword";
    public static final String URL_v1_driver_autoarrived_create = "/v1/driver/autoarrived/create";
    public static final String URL_v1_driver_autoPoundsRoomGoods = "/v1/driver/autoPoundsRoomGoods";
    public static final String URL_v1_driver_autowaybill_create = "/v1/driver/autowaybill/create";
    public static final String URL_v1_driver_bargain_create = "/v1/driver/bargain/create";
    public static final String URL_v1_driver_basicDict_list = "/v1/driver/basicDict/list";
    public static final String URL_v1_driver_consignorr = "/v1/driver/consignorr/";
    public static final String URL_v1_driver_coupon_list = "/v1/driver/coupon/list";
    public static final String URL_v1_driver_editUser_phone = "/v1/driver/editUser/phone";
    public static final String URL_v1_driver_emptyCargo_create = "/v1/driver/emptyCargo/create";
    public static final String URL_v1_driver_emptyCargo_list = "/v1/driver/emptyCargo/list";
    public static final String URL_v1_Driver_fadadaAccoun = "/v1/Driver/fadadaAccoun";
    public static final String URL_v1_driver_finace_deleteBankCardByIds = "/v1/driver/finace/deleteBankCardByIds";
    public static final String URL_v1_driver_finace_deleteWithDrawRecord = "/v1/driver/finace/deleteWithDrawRecord";
    public static final String URL_v1_driver_finace_findFinancialsByMobile = "/v1/driver/finace/findFinancialsByMobile";
    public static final String URL_v1_driver_finace_findIsExitBankCard = "/v1/driver/finace/findIsExitBankCard";
    public static final String URL_v1_driver_finace_getBankCardListByUserId = "/v1/driver/finace/getBankCardListByUserId";
    public static final String URL_v1_driver_finace_getWithDrawRecord = "/v1/driver/finace/getWithDrawRecord";
    public static final String URL_v1_driver_finace_mobileTransfer = "/v1/driver/finace/mobileTransfer";
    public static final String URL_v1_driver_finace_payDeposit = "/v1/driver/finace/payDeposit";
    public static final String URL_v1_driver_finace_receiveMoney = "/v1/driver/finace/receiveMoney";
    public static final String URL_v1_driver_finace_saveBankCard = "/v1/driver/finace/saveBankCard";
    public static final String URL_v1_driver_finace_updatePayPassword = "/v1/driver/finace/updatePayPassword";
    public static final String URL_v1_driver_finace_verifyPayPwd = "/v1/driver/finace/verifyPayPwd";
    public static final String URL_v1_driver_finace_withDraw = "/v1/driver/finace/withDraw";
    public static final String URL_v1_Driver_getFadadaStatus = "/v1/Driver/getFadadaStatus";
    public static final String URL_v1_driver_goods = "/v1/driver/goods/";
    public static final String URL_v1_driver_goods_addFamiliar = "/v1/driver/goods/addFamiliar";
    public static final String URL_v1_driver_goods_delFamiliar = "/v1/driver/goods/delFamiliar";
    public static final String URL_v1_driver_goods_familiar = "/v1/driver/goods/familiar";
    public static final String URL_v1_driver_goods_familiarList = "/v1/driver/goods/familiarList";
    public static final String URL_v1_driver_goods_selectConsignorList = "/v1/driver/goods/selectConsignorList";
    public static final String URL_v1_driver_goodslist = "/v1/driver/goodslist";
    public static final String URL_v1_driver_line_add = "/v1/driver/line/add";
    public static final String URL_v1_driver_line_del = "/v1/driver/line/del";
    public static final String URL_v1_driver_line_list = "/v1/driver/line/list";
    public static final String URL_v1_driver_location_save = "/v1/driver/location/save";
    public static final String URL_v1_driver_message_getPullRefresh = "/v1/driver/message/getPullRefresh";
    public static final String URL_v1_driver_order = "/v1/driver/order/";
    public static final String URL_v1_driver_order_pay = "/v1/driver/order/pay";
    public static final String URL_v1_driver_ownerManager_couponAmount = "/v1/driver/ownerManager/couponAmount";
    public static final String URL_v1_driver_ownerManager_delVehicle = "/v1/driver/ownerManager/delVehicle";
    public static final String URL_v1_driver_ownerManager_distribution = "/v1/driver/ownerManager/distribution";
    public static final String URL_v1_driver_ownerManager_distributionCoupon = "/v1/driver/ownerManager/distributionCoupon";
    public static final String URL_v1_driver_ownerManager_drivers = "/v1/driver/ownerManager/drivers";
    public static final String URL_v1_driver_ownerManager_inviteDriver = "/v1/driver/ownerManager/inviteDriver";
    public static final String URL_v1_driver_ownerManager_inviteProcessor = "/v1/driver/ownerManager/inviteProcessor";
    public static final String URL_v1_driver_ownerManager_isDriver = "/v1/driver/ownerManager/isDriver";
    public static final String URL_v1_driver_ownerManager_previewInfo = "/v1/driver/ownerManager/previewInfo";
    public static final String URL_v1_driver_ownerManager_unbindDriver = "/v1/driver/ownerManager/unbindDriver";
    public static final String URL_v1_driver_ownerManager_vehicle = "/v1/driver/ownerManager/vehicle";
    public static final String URL_v1_driver_ownerManager_vehicles = "/v1/driver/ownerManager/vehicles";
    public static final String URL_v1_driver_relevance_contact = "/v1/driver/relevance/contact";
    public static final String URL_v1_Driver_signContractUrl = "/v1/Driver/signContractUrl";
    public static final String URL_v1_driver_substitutedMoneyReceiver_delete = "/v1/driver/substitutedMoneyReceiver/delete";
    public static final String URL_v1_driver_substitutedMoneyReceiver_receiver = "/v1/driver/substitutedMoneyReceiver/receiver";
    public static final String URL_v1_driver_substitutedMoneyReceiver_sava = "/v1/driver/substitutedMoneyReceiver/sava";
    public static final String URL_v1_driver_userCoupon_financials = "/v1/driver/userCoupon/financials";
    public static final String URL_v1_driver_userCoupon_list = "/v1/driver/userCoupon/list";
    public static final String URL_v1_driver_userDriver = "/v1/driver/userDriver";
    public static final String URL_v1_driver_userDriver_checkVehicleNumber = "/v1/driver/userDriver/checkVehicleNumber";
    public static final String URL_v1_driver_userDriver_findMyVehicles = "/v1/driver/userDriver/findMyVehicles";
    public static final String URL_v1_driver_userDriver_getDetails = "/v1/driver/userDriver/getDetails";
    public static final String URL_v1_driver_userDriver_getInformation = "/v1/driver/userDriver/getInformation";
    public static final String URL_v1_driver_userDriver_getQualificationInfo = "/v1/driver/userDriver/getQualificationInfo";
    public static final String URL_v1_driver_userDriver_getvQueryRTCNo = "/v1/driver/userDriver/getvQueryRTCNo";
    public static final String URL_v1_driver_userDriver_setState = "/v1/driver/userDriver/setState";
    public static final String URL_v1_driver_waybill = "/v1/driver/waybill/";
    public static final String URL_v1_driver_waybill_arrived = "/v1/driver/waybill/arrived";
    public static final String URL_v1_driver_waybill_canWaybillLocation = "/v1/driver/waybill/canWaybillLocation";
    public static final String URL_v1_driver_waybill_create = "/v1/driver/waybill/create";
    public static final String URL_v1_driver_waybill_fleetWaybillList = "/v1/driver/waybill/fleetWaybillList";
    public static final String URL_v1_driver_waybill_list = "/v1/driver/waybill/list";
    public static final String URL_v1_driver_waybill_loaded = "/v1/driver/waybill/loaded";
    public static final String URL_v1_driver_waybill_waybillProof = "/v1/driver/waybill/waybillProof";
    public static final String Url_v1_driver_waybillTail_create = "/v1/driver/waybillTail/create";
    public static final String URL_v1_driver_waybillTail_list = "/v1/driver/waybillTail/list";
    public static final String Url_v1_driver_waybillTail_newDriverPrePay = "/v1/driver/waybillTail/newDriverPrePay";

    public static final String URL_v1_investment_invest = "/v1/investment/invest";
    public static final String URL_v1_investment_investmentAccount = "/v1/investment/investmentAccount";
    public static final String URL_v1_investment_investmentAccountNew = "/v1/investment/investmentAccountNew";
    public static final String URL_v1_investment_investmentProducts = "/v1/investment/investmentProducts";
    public static final String URL_v1_investment_wallet = "/v1/investment/wallet";
    public static final String URL_v1_investment_withdraw = "/v1/investment/withdraw";

    public static final String URL_v1_navigation_deleteFactoryNavigationModel = "/v1/navigation/deleteFactoryNavigationModel";
    public static final String URL_v1_navigation_findFactoryNavigationModelList = "/v1/navigation/findFactoryNavigationModelList";
    public static final String URL_v1_navigation_findNatigationDetailsList = "/v1/navigation/findNatigationDetailsList";
    public static final String URL_v1_navigation_findWaybillNavigationModelList = "/v1/navigation/findWaybillNavigationModelList";
    public static final String URL_v1_navigation_saveFactoryNavigationModel = "/v1/navigation/saveFactoryNavigationModel";
    public static final String URL_v1_navigation_saveNavigationDetails = "/v1/navigation/saveNavigationDetails";

    public static final String URL_v1_sysParam_all = "/v1/sysParam/all";
    public static final String URL_v1_sysParam_min_deposit = "/v1/sysParam/min_deposit";

    public static final String URL_v1_user_findPayPwd = "/v1/user/findPayPwd";
    public static final String URL_v1_user_findUserByPhone = "/v1/user/findUserByPhone";
    public static final String URL_v1_user_isPassword = "/v1/user/isPassword";
    public static final String URL_v1_user_login = "/v1/user/login";
    public static final String URL_v1_user_uploadInfo = "/v1/user/uploadInfo";
    public static final String Url_v1_user_webComment = "/v1/user/webComment";
    public static final String Url_v1_user_webGetUserComment = "/v1/user/webGetUserComment";

    public static final String URL_v1_file_multi = "/v1/file/multi/";
    public static final String URL_v1_location_locateNow = "/v1/location/locateNow";
    public static final String URL_v1_logout = "/v1/logout";
    public static final String URL_v1_message_getPullRefresh = "/v1/message/getPullRefresh";
    public static final String URL_v1_WxOrderPay = "/v1/WxOrderPay";

    public static final String URL_v1_wxUser_shop_productCouponRate = "/v1/wxUser/shop/productCouponRate";
    public static final String URL_v1_wxUser_shop_productList2 = "/v1/wxUser/shop/productList2";
    public static final String URL_v1_wxUser_shop_shopCouponRate = "/v1/wxUser/shop/shopCouponRate";
    public static final String URL_v1_wxUser_shop_shopList = "/v1/wxUser/shop/shopList";

    public static final String URL_complainRecords_saveComplainRecords = "/complainRecords/saveComplainRecords";
    public static final String URL_scanPay_generate = "/scanPay/generate";
    public static final String URL_update_version = "/update/version";
    public static final String URL_wxPay_order = "/wxPay/order";

    private static String externalRoot() {
        try {
            return Environment.getExternalStorageDirectory().getPath();
        } catch (Throwable e) {
            return "/sdcard";
        }
    }
}
