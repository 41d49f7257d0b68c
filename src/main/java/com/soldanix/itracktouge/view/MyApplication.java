/*
 * Holds process-wide state for the app. onCreate stores the application context, opens the single
 * private preferences file, sets up the image loader and creates the analytics tracker, and the
 * static helpers afterwards read those static fields. The helpers fall into three groups: paired
 * save/read methods that keep version strings, notice texts, flags, a timestamp and custom track
 * coordinates under fixed keys; utilities for connectivity, distance, time formatting and time
 * comparison; and shortcuts for starting activities and showing a dialog. Calling a helper that
 * uses mContext, mSettings or mTracker before Application.onCreate has run meets a null field.
 */
package com.soldanix.itracktouge.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soldanix.itracktouge.widget.SingleChooseDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MyApplication extends Application {

	/**
	 * Name of the preferences file; the other key strings below are entries inside it, so renaming
	 * any of them orphans values already saved on devices.
	 */
	private static final String DATA_STATUS = "DATA_STATUS";
	private static final String APP_VERSION = "APP_VERSION";
	private static final String VERSION_CAR = "VERSION_CAR";
	private static final String VERSION_SPEEDWAY = "VERSION_SPEEDWAY";
	private static final String VERSION_SPEEDWAY_MAP = "VERSION_SPEEDWAY_MAP";

	private static final String MESSAGE_1 = "MESSAGE_1";
	private static final String MESSAGE_2 = "MESSAGE_2";
	private static final String MESSAGE_3 = "MESSAGE_3";
	private static final String IS_SIGNIN = "IS_SIGNIN";
	private static final String CAN_UPLOAD = "CAN_UPLOAD";
	private static final String LAST_UPDATE_SPEEDWAY_TIME = "LAST_UPDATE_SPEEDWAY_TIME";
	/**
	 * The stored key drops the CUSTOM_ prefix; existing saved data is found under the string, not
	 * under the constant's name.
	 */
	private static final String CUSTOM_START_LONGITUDE = "START_LONGITUDE";
	private static final String CUSTOM_START_LATITUDE = "START_LATITUDE";
	private static final String CUSTOM_END_LONGITUDE = "END_LONGITUDE";
	private static final String CUSTOM_END_LATITUDE = "END_LATITUDE";

	private static final String ROADSIDE_ASSISTANCE = "ROADSIDE_ASSISTANCE";

	public static final String SKU_PREMIUM = "premium";

	public static final long UPDATE_TIEM = 43200000;

	public static final String GA_REGISTER_PAGE = "註冊頁面";
	public static final String GA_RECORD_PAGE = "個人紀錄頁面";
	public static final String GA_TIMER_PAGE = "計時碼表頁面";
	public static final String GA_SPEEDWAY_PAGE = "選擇賽道頁面";
	public static final String GA_RANKING_PAGE = "排行版頁面";

	private static SharedPreferences mSettings;
	/**
	 * Read only once in onCreate, so setting it later in the process does not create the test
	 * file.
	 */
	public static boolean mIsTest = false;
	private static Context mContext;
	private static Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first because the image loader configuration below gets its context through
		// getMyApplicationContext().
		mContext = getApplicationContext();
		// All save/read helpers below share this one preferences file.
		mSettings = mContext.getSharedPreferences(DATA_STATUS, Context.MODE_PRIVATE);
		if (mIsTest) {
			createTestFile();
		}

		// These caching options become the defaults for every display call that passes no options
		// of its own, and since ImageLoader is a singleton this setup applies to the whole
		// process.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getMyApplicationContext()).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);

		mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
	}

	public static void trackerView(String title) {
		// The screen name stays set on the shared tracker, so it also labels later hits until the
		// next call changes it.
		mTracker.setScreenName(title);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	private void createTestFile() {
		// Creates an empty file at the root of external storage only if none exists there; an
		// IOException is printed and otherwise ignored.
		File file = new File(Environment.getExternalStorageDirectory() + File.separator + "test.txt");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static Context getMyApplicationContext() {
		return mContext;
	}

	public static boolean haveInternet() {
		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// False when there is no active network at all (info is null) or when it exists but is not
		// both connected and available; only the remaining case returns true.
		if (info == null || !info.isConnected() || !info.isAvailable()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 取得兩經緯度的距離(公尺)
	 * 
	 * @param latitude1
	 * @param longitude1
	 * @param latitude2
	 * @param longitude2
	 * @return
	 */
	public static double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
		// Location.distanceBetween writes the distance in meters into results[0], and a
		// one-element array asks for nothing else; the float is widened to double on return.
		float[] results = new float[1];
		Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
		return results[0];
	}

	/**
	 * 取得這時間的格式化
	 * 
	 * @param format
	 * @param timestamp
	 * @return
	 */
	public static String getFormatTime(String format, long timestamp) {
		// A new formatter per call uses the device's default time zone and locale, and format
		// treats the long as milliseconds since the epoch: "HH:mm" with timestamp 0 gives "08:00"
		// on a UTC+8 device.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(timestamp);
	}

	/**
	 * 取得這時間的格式化成UTC時間
	 * 
	 * @param format
	 * @param timestamp
	 * @return
	 */
	public static String getFormatTimeUTC(String format, long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Pinning UTC makes the output independent of the device zone, so "HH:mm" with timestamp 0
		// gives "00:00" on every device.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(timestamp);
	}

	/**
	 * 取得裝置的MAC_Address
	 * 
	 * @return
	 */
	public static String getMacAddress() {
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifi = wm.getConnectionInfo();
		return wifi.getMacAddress();
	}

	/**
	 * 儲存車資料版本號
	 * 
	 * @param carVersion
	 */
	public static void saveCarVersion(String carVersion) {
		// commit writes synchronously and its boolean result is ignored; every save below follows
		// this pattern against the shared file.
		mSettings.edit().putString(VERSION_CAR, carVersion).commit();
	}

	/**
	 * 讀取車資料版本號
	 * 
	 * @return
	 */
	public static String readCarVersion() {
		// Unlike the other version reads, the default here is "0" rather than an empty string, so
		// callers see "0" until a version is saved.
		return mSettings.getString(VERSION_CAR, "0");
	}

	/**
	 * 儲存賽道資料版本號
	 * 
	 * @param speedwayVersion
	 */
	public static void saveSpeedwayVersion(String speedwayVersion) {
		mSettings.edit().putString(VERSION_SPEEDWAY, speedwayVersion).commit();
	}

	/**
	 * 讀取賽道資料版本號
	 * 
	 * @return
	 */
	public static String readSpeedwayVersion() {
		return mSettings.getString(VERSION_SPEEDWAY, "");
	}

	/**
	 * 儲存賽道地圖資料版本號
	 * 
	 * @param speedwayMapVersion
	 */
	public static void saveSpeedwayMapVersion(String speedwayMapVersion) {
		mSettings.edit().putString(VERSION_SPEEDWAY_MAP, speedwayMapVersion).commit();
	}

	/**
	 * 讀取賽道地圖資料版本號
	 * 
	 * @return
	 */
	public static String readSpeedwayMapVersion() {
		return mSettings.getString(VERSION_SPEEDWAY_MAP, "");
	}

	/**
	 * 儲存文件1
	 * 
	 * @param message1
	 */
	public static void saveMessage1(String message1) {
		mSettings.edit().putString(MESSAGE_1, message1).commit();
	}

	/**
	 * 讀取文件1
	 * 
	 * @return
	 */
	public static String readMessage1() {
		// The built-in text is returned only while no MESSAGE_1 value is stored; saving null
		// removes the entry, which brings this default back, and the same holds for the other two
		// message reads.
		return mSettings.getString(MESSAGE_1, "1.使用或查看本應用程式之前需完全靜止車輛於安全路邊。行進間不要操作此應用程式。\n" +
				"\n2.在您使用本應用程式時,將視同您瞭解並同意本應用程式不保證GPS位置資訊交換之正確性。\n" +
				"\n3.使用者一經下載本應用程式時,視為同意自行需承擔一切風險,本應用程式開發者對於使用本應用程式時所發生任何直接或間接的損失，一概免責。\n" +
				"\n4.本公司可隨時停止或變更應用程式內容及相關條款。而無需事前通知使用者。");
	}

	/**
	 * 儲存文件2
	 * 
	 * @param message2
	 */
	public static void saveMessage2(String message2) {
		mSettings.edit().putString(MESSAGE_2, message2).commit();
	}

	/**
	 * 讀取文件2
	 * 
	 * @return
	 */
	public static String readMessage2() {
		return mSettings.getString(MESSAGE_2, "1.使用或查看本應用程式之前需完全靜止車輛於安全路邊。行進間不要操作此應用程式。\n" +
				"\n" +
				"2.在您使用本應用程式時,將視同您瞭解並同意本應用程式不保證GPS位置資訊交換之正確性。\n" +
				"\n" +
				"3.在您使用本應用程式時,視為同意自行需承擔一切風險,本應用程式開發者對於使用本應用程式時所發生任何直接或間接的損失，一概免責。");
	}

	/**
	 * 儲存文件3
	 * 
	 * @param message3
	 */
	public static void saveMessage3(String message3) {
		mSettings.edit().putString(MESSAGE_3, message3).commit();
	}

	/**
	 * 讀取文件3
	 * 
	 * @return
	 */
	public static String readMessage3() {
		return mSettings.getString(MESSAGE_3, "1.您已清楚了解「上傳更新排行榜」是需要付費使用。\n" +
				"\n2.您已清楚了解同意本應用程式不保證GPS位置資訊，並且因硬體設備不同所可能產生的秒數誤差。\n" +
				"\n3.您已清楚了解同意使用本應用程式時,需自行需承擔一切風險,本應用程式開發者對於使用本應用程式時所發生任何直接或間接的損失，一概免責。");
	}

	/**
	 * 讀取註冊文件
	 * 
	 * @return
	 */
	public static String readRegisterDocument() {
		// Always the same constant text; unlike the numbered messages it is not kept in the
		// preferences and cannot be overridden there.
		return "iTRACKTOUGE(以下簡稱開發者)為遵循個人資料保護法規定,在您提供個人資料予開發者前,有義務告知下列事項,請您詳閱,謝謝!\t \n" +
				"\n" +
				"一、蒐集目的: 提供開發者相關服務,會員客戶資料管理等活動\n" +
				"二、個人資料類別:識別個人帳號、暱稱、車型、聯絡電話、往來電子郵件與系統自動紀錄資訊等\n" +
				"三、個人資料利用之期間,地區,對象及方式: 同意成為開發者之用戶並進行交易等活動之日起,至該用戶表示停止使用其個人資料時為止;其中包含但不限於金融交易與授權和行銷活動等。\n" +
				"\n" +
				"<行使個人資料權利方式 - 依個人資料保護法第3條規定,您就您的個人資料享有查詢或請求閱覽、請求製給複製本、請求補充或更正、請求停止蒐集、處理或利用、請求刪除之權利。>\n" +
				"\n" +
				"四、不提供完整個資之權益影響:若用戶選擇不提供或只提供部分個資時,開發者將有可能無法為您提供完整服務並導致可能之損害時,則無法歸咎責任於開發者。\n" +
				"五、開發者因業務需要而委託外部機關處理您的個人資料時,開發者將善盡監督之責。\n" +
				"六、在下列的情況下，開發者有可能會查看或提供用戶的個人資料或相關電信資料給相關政府機關、或主張其權利受侵害並提出適當證明之第三人：\n" +
				"(1) 依法令規定、或依司法機關或其他相關政府機關的命令；\n" +
				"(2) 用戶涉及違反法令、侵害第三人權益、或違反本使用條款或各該使用規範或約定；\n" +
				"(3) 為保護用戶服務系統之安全或經營者之合法權益；\t\n" +
				"(4) 為保護其他使用者或其他第三人的合法權益；\n" +
				"(5) 為維護本系統的正常運作。\t\n";
	}

	/**
	 * 儲存是否要登入計時碼表
	 * 
	 * @param isSignin
	 */
	public static void saveIsSignin(boolean isSignin) {
		mSettings.edit().putBoolean(IS_SIGNIN, isSignin).commit();
	}

	/**
	 * 讀取是否要登入計時碼表
	 * 
	 * @return
	 */
	public static boolean readIsSignin() {
		return mSettings.getBoolean(IS_SIGNIN, false);
	}

	/**
	 * 儲存是否要上傳至伺服器
	 * 
	 * @param canUpload
	 */
	public static void saveCanUpload(boolean canUpload) {
		mSettings.edit().putBoolean(CAN_UPLOAD, canUpload).commit();
	}

	/**
	 * 讀取是否要上傳至伺服器
	 * 
	 * @return
	 */
	public static boolean readCanUpload() {
		return mSettings.getBoolean(CAN_UPLOAD, false);
	}

	/**
	 * 儲存上次更新賽道時間
	 * 
	 * @param lastUpdateTime
	 */
	public static void saveLastUpdateSpeedwyTime(long lastUpdateTime) {
		mSettings.edit().putLong(LAST_UPDATE_SPEEDWAY_TIME, lastUpdateTime).commit();
	}

	/**
	 * 讀取上次更新賽道時間
	 * 
	 * @return
	 */
	public static long readLastUpdateSpeedwyTime() {
		// Returns 0 when no update time has been saved yet.
		return mSettings.getLong(LAST_UPDATE_SPEEDWAY_TIME, 0);
	}

	/**
	 * 儲存自定義開始經度
	 * 
	 * @param startLongitude
	 */
	public static void saveSpeedwayCustomStartLongitude(String startLongitude) {
		mSettings.edit().putString(CUSTOM_START_LONGITUDE, startLongitude).commit();
	}

	/**
	 * 讀取自定義開始經度
	 * 
	 * @return
	 */
	public static String readSpeedwayCustomStartLongitude() {
		// Coordinates are kept as strings; each custom start and end read returns "0.0" when
		// unset, a value that parses as 0.0 rather than failing.
		return mSettings.getString(CUSTOM_START_LONGITUDE, "0.0");
	}

	/**
	 * 儲存自定義開始緯度
	 * 
	 * @param startLatitude
	 */
	public static void saveSpeedwayCustomStartLatitude(String startLatitude) {
		mSettings.edit().putString(CUSTOM_START_LATITUDE, startLatitude).commit();
	}

	/**
	 * 讀取自定義開始緯度
	 * 
	 * @return
	 */
	public static String readSpeedwayCustomStartLatitude() {
		return mSettings.getString(CUSTOM_START_LATITUDE, "0.0");
	}

	/**
	 * 儲存自定義結束經度
	 * 
	 * @param endLongitude
	 */
	public static void saveSpeedwayCustomEndLongitude(String endLongitude) {
		mSettings.edit().putString(CUSTOM_END_LONGITUDE, endLongitude).commit();
	}

	/**
	 * 讀取自定義結束經度
	 * 
	 * @return
	 */
	public static String readSpeedwayCustomEndLongitude() {
		return mSettings.getString(CUSTOM_END_LONGITUDE, "0.0");
	}

	/**
	 * 儲存自定義結束緯度
	 * 
	 * @param endLatitude
	 */
	public static void saveSpeedwayCustomEndLatitude(String endLatitude) {
		mSettings.edit().putString(CUSTOM_END_LATITUDE, endLatitude).commit();
	}

	/**
	 * 讀取自定義結束緯度
	 * 
	 * @return
	 */
	public static String readSpeedwayCustomEndLatitude() {
		return mSettings.getString(CUSTOM_END_LATITUDE, "0.0");
	}

	/**
	 * 儲存APP版本
	 * 
	 * @param isPurchase
	 */
	public static void saveAppVersion(boolean isPurchase) {
		mSettings.edit().putBoolean(APP_VERSION, isPurchase).commit();
	}

	/**
	 * 讀取APP版本
	 * 
	 * @return true:付費版<br/>
	 *         false:試用版
	 */
	public static boolean readAppVersion() {
		// Defaults to false when nothing has been saved, as on a fresh install.
		return mSettings.getBoolean(APP_VERSION, false);
	}

	/**
	 * 儲存路邊救援電話
	 * 
	 * @param number
	 */
	public static void saveRoadsideAssistance(String number) {
		mSettings.edit().putString(ROADSIDE_ASSISTANCE, number).commit();
	}

	/**
	 * 讀取路邊救援電話
	 * 
	 * @return
	 */
	public static String readRoadsideAssistance() {
		return mSettings.getString(ROADSIDE_ASSISTANCE, "");
	}

	/**
	 * 跳轉到Activity
	 * 
	 * @param activity
	 * @param cls
	 * @param bundle
	 * @param finishActivity
	 */
	public static void intentPage(Activity activity, Class<?> cls,
			Bundle bundle, boolean finishActivity) {
		// An explicit intent to cls; extras are copied only when a bundle is given, so null simply
		// starts the activity without extras.
		Intent intent = new Intent();
		intent.setClass(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		// finish runs after startActivity, so the current activity leaves the back stack as the
		// new one opens; with false the user can return to it with Back.
		if (finishActivity) {
			activity.finish();
		}
	}

	/**
	 * 顯示訊息
	 * 
	 * @param ft
	 * @param title
	 * @param message
	 * @param buttonText
	 * @param showProgressBar
	 */
	public static void showMessage(FragmentTransaction ft, String title, String message,
			String buttonText, boolean showProgressBar) {
		SingleChooseDialog singleChooseDialog = SingleChooseDialog.newInstance(title, message,
				buttonText, showProgressBar);
		// Not cancelable, so Back and touches outside do not dismiss it; the null tag means the
		// dialog cannot later be looked up by tag.
		singleChooseDialog.setCancelable(false);
		singleChooseDialog.show(ft, null);
	}

	/**
	 * 判斷兩時間前後關係
	 * 
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean isDateBefore(String time1, String time2) {
		// Starts false and keeps that value when either string fails to parse, so invalid input
		// reads as "not before".
		boolean before = false;
		try {
			// Only the time of day is parsed, so both values fall on the same date: "09:00:00"
			// against "10:30:00" gives true, equal times give false, and "23:59:59" against
			// "00:00:01" gives false.
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			before = df.parse(time1).before(df.parse(time2));
		} catch (ParseException e) {
		}
		return before;
	}
}
