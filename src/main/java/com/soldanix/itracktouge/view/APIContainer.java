/*
 * Central table of server endpoint URLs and result codes. Each endpoint is the base address in ip
 * plus a three-digit path, and ip comes from the system property itracktouge.server when it is
 * set, otherwise from release. Requests such as those in LandingActivity post to these URLs and
 * read a two-character code from the reply. getErrorMessage turns a code into a localized string
 * resource and falls back to error_code_other for null or unlisted codes.
 */
package com.soldanix.itracktouge.view;

import android.content.Context;

import com.soldanix.itracktouge_car.R;

/**
 * Static fields initialize in textual order, so release, beta and ip must stay above the endpoint
 * constants, or every endpoint would be built from a null ip, e.g. "null/001". Because ip is not
 * final, the endpoint strings are computed once when the class loads, and setting the property
 * later changes nothing.
 */
public class APIContainer {

	// 正式環境
	private static String release = "http://203.0.113.1:12001";

	// 測試環境
	private static String beta = "http://203.0.113.2:12001";

	// 接伺服器ip (測試環境, 正式環境); the system property "itracktouge.server" points it elsewhere
	private static String ip = System.getProperty("itracktouge.server", release);

	/* 註冊 */
	public static final String API_REGISTER = ip + "/001";

	/* 登入*/
	public static final String API_LOGIN = ip + "/002";

	/* ************************ my car 相關 API*********************** */

	/* 取得我的車種資料 */
	public static final String API_GET_MY_CAR_DATA = ip + "/027";

	/* 建立我的車種資訊 */
	public static final String API_ADD_MY_CAR_DATA = ip + "/028";

	/* 設定預設車種 */
	public static final String API_SET_DEFAULT_CAR_DATA = ip + "/029";

	/* 取得分類中所有車型的 data */
	public static final String API_GET_CAR_INFO_COLUMN_DATA = ip + "/030";

	/* 更新車種資訊 */
	public static final String API_UPLOAD_CAR_INFO = ip + "/031";

	/* 取得最新資料 */
	public static final String API_GET_NEW_MESSAGE = ip + "/032";

	/* 取得排行車種資訊 */
	public static final String API_GET_RANKING_CAR_INFO = ip + "/033";


	/* ************************ 有網無線相關 API*********************** */

	/* 上傳排行資料ˋ*/
	public static final String API_UPLOAD_RANKING = ip + "/003";

	/* 下載排行資料*/
	public static final String API_GET_RANKING = ip + "/004";

	/* 取得目前的+車種ver道館資訊 資料 */
	public static final String API_GET_SPEEDWAY = ip + "/005";

	/* 上傳創建 道館含砲台資料（格式json) */
	public static final String API_UPLOAD_DATA = ip + "/012";

	/* 下載道館圖片+車種資料 */
	public static final String API_GET_SPEEDWAY_MAP = ip + "/011";

	/* 取得免費用戶上傳排名的次數*/
	public static final String API_GET_UPLOAD_RANKING_FREE_COUNT = ip + "/008";

	/*取得車種廠牌*/
	public static final String API_GET_BRAND = ip + "/006";

	/* 排行排序和資料的回傳 */
	public static final String API_RANKING_CARTYPE_DATA = ip + "/015";

	/* message 內容 */
	public static final String API_GET_MESSAGE = ip + "/007";

	/* 伺服器通知資訊 */
	public static final String API_GET_SERVER_MESSAGE = ip + "/016";

	/* 精修地圖排名人員增加和已回報資訊不是最新資訊回傳api */
	public static final String API_UPLOAD_PERFECTION_MAP_ID = ip + "/024";

	/* 上傳廣告資訊 */
	public static final String API_UPLOAD_ADVERTISING = ip + "/017";

	/* 下載廣告資料 */
	public static final String API_GET_ADVERTISING = ip + "/014";

	/* 上傳排行資料（過度期）*/
	public static final String API_UPLOAD_RANKING_BACKUP = ip + "/018";

	/* 上傳回報道館狀態資訊 */
	public static final String API_REPORT_SPEEDWAY_STATUS = ip + "/019";

	/* 呼叫道路救援 */
	public static final String API_ROADSIDE_ASSISTANCE = ip + "/020";

	/* 上傳回報升級  */
	public static final String API_REPORT_UPGRADE = ip + "/022";

	/* 取得最新App/ + 地圖 Ver 比對 */
	public static final String API_GET_APP_VERSION = ip + "/023";

	/* 上傳回報道路救援資訊 */
	public static final String API_REPORT_ROADSIDE_ASSISTANCE = ip + "/026";


	/* ************************************************************** */


	/* 排行排序和資料 錯誤 回傳 */
	public static final String API_RESULT_SUCCESS = "00";

	/**
	 * Result codes are zero-padded two-character strings compared with String.equals. A reply code
	 * of "1" therefore matches nothing here and gets the default message.
	 */
	public static final String API_RESULT_PASSWORD_DIFFERENT_ERROR = "01";

	public static final String API_RESULT_ACCOUNT_LENGTH_ERROR = "02";

	public static final String API_RESULT_PASSWORD_LENGTH_ERROR = "03";

	public static final String API_RESULT_ACCOUNT_ERROR = "04";

	public static final String API_RESULT_PASSWORD_ERROR = "05";

	public static final String API_RESULT_NICK_NAME_ERROR = "06";

	public static final String API_RESULT_ACCOUNT_REPEAT_ERROR = "07";

	public static final String API_RESULT_NICK_NAME_REPEAT_ERROR = "08";

	public static final String API_RESULT_NO_ACCOUNT_ERROR = "09";

	public static final String API_RESULT_NO_PASSWORD_ERROR = "10";

	public static final String API_RESULT_NO_UID_ERROR = "11";

	public static final String API_RESULT_NO_CAR_TYPE_ERROR = "12";

	public static final String API_RESULT_VERIFY_ERROR = "13";

	public static final String API_RESULT_SPEEDWAY_ERROR = "14";

	/**
	 * LandingActivity treats this code, not API_RESULT_SUCCESS, as the sign that the reply carries
	 * newer message or advertising data that should be stored.
	 */
	public static final String API_RESULT_INCONSISTENT_VERSION = "15";

	public static final String API_RESULT_MOTORCYCLES = "16";

	public static final String API_RESULT_TIME_ERROR = "17";

	public static final String API_RESULT_DEPOSIT_REQUIRED = "18";

	public static final String API_RESULT_REPEAT_MAP_STATUS = "19";

	public static final String API_RESULT_REPEAT_RANKING_GAR_INFO_STATUS = "20";

	public static final String API_RESULT_GAR_INFO_STATUS = "21";

	/**
	 * Maps a result code to a message from the given Context's resources. Each listed code from 01
	 * to 21 has its own error_code_NN string with the same number.
	 */
	public static String getErrorMessage(Context context, String resultValue){
		String errorMsg;

		// Checked before the switch because switching on a null String throws
		// NullPointerException.
		if(resultValue == null){
			errorMsg = context.getString(R.string.error_code_other);

		}
		else {
			// Java allows only compile-time constants as String case labels, so these codes must
			// stay static final literals.
			switch (resultValue) {
				case API_RESULT_PASSWORD_DIFFERENT_ERROR:
					errorMsg = context.getString(R.string.error_code_01);
					break;
				case API_RESULT_ACCOUNT_LENGTH_ERROR:
					errorMsg = context.getString(R.string.error_code_02);
					break;
				case API_RESULT_PASSWORD_LENGTH_ERROR:
					errorMsg = context.getString(R.string.error_code_03);
					break;
				case API_RESULT_ACCOUNT_ERROR:
					errorMsg = context.getString(R.string.error_code_04);
					break;
				case API_RESULT_PASSWORD_ERROR:
					errorMsg = context.getString(R.string.error_code_05);
					break;
				case API_RESULT_NICK_NAME_ERROR:
					errorMsg = context.getString(R.string.error_code_06);
					break;
				case API_RESULT_ACCOUNT_REPEAT_ERROR:
					errorMsg = context.getString(R.string.error_code_07);
					break;
				case API_RESULT_NICK_NAME_REPEAT_ERROR:
					errorMsg = context.getString(R.string.error_code_08);
					break;
				case API_RESULT_NO_ACCOUNT_ERROR:
					errorMsg = context.getString(R.string.error_code_09);
					break;
				case API_RESULT_NO_PASSWORD_ERROR:
					errorMsg = context.getString(R.string.error_code_10);
					break;
				case API_RESULT_NO_UID_ERROR:
					errorMsg = context.getString(R.string.error_code_11);
					break;
				case API_RESULT_NO_CAR_TYPE_ERROR:
					errorMsg = context.getString(R.string.error_code_12);
					break;
				case API_RESULT_VERIFY_ERROR:
					errorMsg = context.getString(R.string.error_code_13);
					break;
				case API_RESULT_SPEEDWAY_ERROR:
					errorMsg = context.getString(R.string.error_code_14);
					break;
				case API_RESULT_INCONSISTENT_VERSION:
					errorMsg = context.getString(R.string.error_code_15);
					break;
				case API_RESULT_MOTORCYCLES:
					errorMsg = context.getString(R.string.error_code_16);
					break;
				case API_RESULT_TIME_ERROR:
					errorMsg = context.getString(R.string.error_code_17);
					break;
				case API_RESULT_DEPOSIT_REQUIRED:
					errorMsg = context.getString(R.string.error_code_18);
					break;
				case API_RESULT_REPEAT_MAP_STATUS:
					errorMsg = context.getString(R.string.error_code_19);
					break;
				case API_RESULT_REPEAT_RANKING_GAR_INFO_STATUS:
					errorMsg = context.getString(R.string.error_code_20);
					break;
				case API_RESULT_GAR_INFO_STATUS:
					errorMsg = context.getString(R.string.error_code_21);
					break;
				// Reached by API_RESULT_SUCCESS and by any code outside 01–21, e.g. "22", all of
				// which get error_code_other.
				default:
					errorMsg = context.getString(R.string.error_code_other);
					break;
			}
		}

		return errorMsg;
	}

}
