/*
 * Hosts the signed-in main screen: a tab host whose three tabs (records, speedway, ranking) each
 * run a NavigationActivity, with a header whose title and buttons follow the selected tab. When
 * nobody is signed in, onCreate only opens the login page; otherwise it builds the views and tabs
 * and may show a start-up advertisement. Each onResume asks the server for advertisement updates
 * and uploads the run map ids of the current user. Server replies come back through onJsonResult,
 * keyed by the request type. Child pages register static callbacks here, so the header's filter,
 * reload and more actions reach whichever page registered last.
 */
package com.soldanix.itracktouge.view;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldanix.itracktouge.advertising.AdvertisingPresenter;
import com.soldanix.itracktouge.advertising.AdvertisingReceiver;
import com.soldanix.itracktouge.advertising.IAdvertisingModel;
import com.soldanix.itracktouge.advertising.IAdvertisingView;
import com.soldanix.itracktouge.perfection.IRunView;
import com.soldanix.itracktouge.perfection.RunPresenter;
import com.soldanix.itracktouge.personal.IPersonalModel;
import com.soldanix.itracktouge.personal.IPersonalView;
import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.view.advertising.AdvertisingActivity;
import com.soldanix.itracktouge.view.login.LoginActivity;
import com.soldanix.itracktouge.view.personal.PersonalActivity;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;
import com.soldanix.util.PollingService;
import com.soldanix.util.PollingUtils;

import java.util.List;

import org.json.JSONObject;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener, View.OnClickListener,
		APIHandler_Post.OnJsonResultListener {

	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Set to the latest created instance in onCreate, whether or not the user is signed in.
	 */
	public static MainActivity mMainActivity;

	/**
	 * Tab indexes; they double as the tab tags that onTabChanged parses back into numbers.
	 */
	private final int PAGE_INDEX_RECORDS = 0;
	private final int PAGE_INDEX_SPEEDWAY = 1;
	private final int PAGE_INDEX_RANKING = 2;

	/**
	 * Request tags passed to APIHandler_Post and handed back to onJsonResult so it can tell
	 * replies apart.
	 */
	private static final int RETURN_ADVERTISING = 0;
	private static final int RETURN_PERFECTION_MAP_ID = 2;

	private LinearLayout mMenuBtn_layout;
	private TextView mTitle_txt, mRankingFilter_txt, mReloadMap_txt;

	/**
	 * Static, so each setter replaces the listener for every instance; the header buttons call
	 * whichever one was set last.
	 */
	private static IFilterView mFilterListener;
	private static IReloadMapView mReloadMapListener;
	private static IMoreView mMoreListener;

	private AdvertisingPresenter mPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so these calls stay ahead of
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		boolean isSignin = MyApplication.readIsSignin();

		if (!isSignin) {
			gotoLoginActivity();
		} else {
			// findViews must run before initTabHost, because selecting a tab calls changeTitle,
			// which writes to the header views.
			findViews();
			setListeners();
			initTabHost();

			// 顯示廣告
			Bundle bundle = getIntent().getExtras();
			// An auto login passes a brand string under "bundle"; the location 10 advertisement is
			// then limited to that brand, while a plain start shows location 1 with no brand
			// filter.
			if (bundle != null && bundle.getBoolean("auto_login")) {
				showAdvertising(AdvertisingActivity.LOCATION_10, getIntent().getExtras().getString("bundle"));
			} else{
				showAdvertising(AdvertisingActivity.LOCATION_1, null);
			}
		}
		mMainActivity = this;
		// polling
		PollingUtils.startPollingService(this, 3600, PollingService.class,
				PollingService.ACTION);
	}

	private void gotoLoginActivity() {
		MyApplication.intentPage(this, LoginActivity.class, null, true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to this screen, so the advertisement check and the map id upload
		// repeat each time it comes to the front.
		init();
		// 更新廣告圖片
		updateAdvertising();
		uploadPerfectionMapId();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the presenter created by showAdvertising;
		// updateAdvertising(AdvertisingReceiver) does nothing once it is null.
		if (mPresenter != null) {
			mPresenter.destroy(this);
			mPresenter = null;
		}
	}

	/**
	 * Rebuilds the tabs from the indicator views declared in the layout, so that each tab's
	 * content is a NavigationActivity instead of the layout's own content.
	 */
	private void initTabHost() {

		TabHost mTabHost = getTabHost();
		// The listener is set before any tab is added, so the setCurrentTab call below reaches
		// changeTitle.
		mTabHost.setOnTabChangedListener(this);
		TabWidget mWidget = mTabHost.getTabWidget();
		FrameLayout mChild = mTabHost.getTabContentView();
		// The indicator views are saved before removeAllViews so that they can be reused as the
		// new indicators.
		LinearLayout[] mLayouts = new LinearLayout[mWidget.getTabCount()];

		for (int i = 0; i < mWidget.getTabCount(); i++) {
			mLayouts[i] = (LinearLayout) mWidget.getChildTabViewAt(i);
		}

		// remove all tabs and content
		mWidget.removeAllViews();
		// The layout's own content children are hidden instead of removed; the added tabs supply
		// the content that is shown.
		for (int i = 0; i < mChild.getChildCount(); i++) {
			mChild.getChildAt(i).setVisibility(View.GONE);
		}

		// add new view to tab
		for (int i = 0; i < mLayouts.length; i++) {
			LinearLayout mLayout = mLayouts[i];

			// Tab Host, Tab Content, Listener
			Intent mIntents = new Intent().setClass(this,
					NavigationActivity.class);
			// The tab index goes both into the intent, for NavigationActivity, and into the tab
			// tag, e.g. i = 2 gives tag "2".
			mIntents.putExtra(NavigationActivity.TAB_INDEX, i);
			TabHost.TabSpec mSpec = mTabHost.newTabSpec(i + "")
					.setContent(mIntents).setIndicator(mLayout);
			mTabHost.addTab(mSpec);
		}
		// Opens on the speedway tab, so the title starts as speedway with the reload button
		// visible.
		mTabHost.setCurrentTab(PAGE_INDEX_SPEEDWAY);
	}

	private void findViews() {

		// layouts
		mTitle_txt = (TextView) findViewById(R.id.main_title);
		mMenuBtn_layout = (LinearLayout) findViewById(R.id.main_header_drawer_list);
		mRankingFilter_txt = (TextView) findViewById(R.id.main_ranking_filter);
		mReloadMap_txt = (TextView) findViewById(R.id.main_reload_map);
	}

	private void setListeners() {
		// drawer button
		mMenuBtn_layout.setOnClickListener(this);
		// ranking filter
		mRankingFilter_txt.setOnClickListener(this);
		// reload map
		mReloadMap_txt.setOnClickListener(this);
	}

	private void init() {
		updateUi();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_header_drawer_list:
			gotoPersonalActivity();
			break;
		case R.id.main_ranking_filter:
			handleRankingFilterView();
			break;
		case R.id.main_reload_map:
			handleReloadMap();
			break;
		}
	}

	private void gotoPersonalActivity() {
		MyApplication.intentPage(this, PersonalActivity.class, null, false);
	}

	/**
	 * Forwards the tap to the page registered through setOnFilterData.
	 */
	private void handleRankingFilterView() {
		mFilterListener.OnFilterData();
	}

	private void handleReloadMap() {
		mReloadMapListener.OnReloadMap();
	}

	@Override
	public void onTabChanged(String tabId) {
		// Tags are the indexes set in initTabHost, so "2" parses to 2, which is
		// PAGE_INDEX_RANKING.
		int pageIndex = Integer.valueOf(tabId);

		// change titles and views
		changeTitle(pageIndex);
	}

	/**
	 * Sets the title, shows the filter button only on ranking and the reload button only on
	 * speedway, and records a page view for analytics.
	 */
	private void changeTitle(int pageIndex) {
		switch (pageIndex) {
		case PAGE_INDEX_RECORDS:
			mTitle_txt.setText(getString(R.string.records));

			mRankingFilter_txt.setVisibility(View.GONE);
			mReloadMap_txt.setVisibility(View.GONE);
			// for GA
			MyApplication.trackerView(MyApplication.GA_RECORD_PAGE);
			break;
		case PAGE_INDEX_SPEEDWAY:
			mTitle_txt.setText(getString(R.string.speedway));

			mRankingFilter_txt.setVisibility(View.GONE);
			mReloadMap_txt.setVisibility(View.VISIBLE);
			// for GA
			MyApplication.trackerView(MyApplication.GA_SPEEDWAY_PAGE);
			break;
		case PAGE_INDEX_RANKING:
			mTitle_txt.setText(getString(R.string.ranking));

			mRankingFilter_txt.setVisibility(View.VISIBLE);
			mReloadMap_txt.setVisibility(View.GONE);
			// for GA
			MyApplication.trackerView(MyApplication.GA_RANKING_PAGE);
			break;
		}
	}

	public static void setOnFilterData(IFilterView listener) {
		mFilterListener = listener;
	}

	public static void setOnReload(IReloadMapView listener) {
		mReloadMapListener = listener;
	}

	/**
	 * Asks the server for advertisement data only when a connection is available; the reply
	 * arrives in onJsonResult under RETURN_ADVERTISING.
	 */
	private void updateAdvertising() {
		if (MyApplication.haveInternet()) {
			// create jsonobject
			String postValue = "";
			try {
				JSONObject obj = new JSONObject();
				// Sends version 0, giving the body {"ggver":0}; if building it throws, postValue
				// stays an empty string and the request is still sent.
				obj.accumulate("ggver",  0);
				postValue = obj.toString();
			} catch (Exception e) {
				Log.d("InputStream", e.getLocalizedMessage());
			}
			APIHandler_Post obAPIHandler_Post = new APIHandler_Post(
					RETURN_ADVERTISING, postValue);
			obAPIHandler_Post.setOnJsonResultListener(this);
			obAPIHandler_Post.executeOnExecutor(APIContainer.API_GET_ADVERTISING);
		}
	}

	/**
	 * Chains two loads: the personal data first, and then, in its callback, the run map id list,
	 * so both the account and the ids are known when the request is built.
	 */
	private void uploadPerfectionMapId() {
		PersonalPresenter personalPresenter = new PersonalPresenter(this,
				new IPersonalView() {
					@Override
					public void onUpdatePersonal(final IPersonalModel.Data personal) {
						RunPresenter runPresenter = new RunPresenter(MainActivity.this,
								new IRunView() {
									@Override
									public void onUpdateRunMapId(List<String> runMapIdList) {
										// Nothing is sent when the list is null or empty.
										if (runMapIdList != null && runMapIdList.size() != 0) {
											try {
												JSONObject obj = new JSONObject();
												obj.accumulate("loginid",
														personal.getAccount());
												obj.accumulate("logintime",
														personal.getLoginTime());

												// Joins the ids into one bracketed string, e.g. "12"
												// and "34" give "[12,34]"; it is stored as a string
												// value, not as a JSON array.
												StringBuffer list = new StringBuffer();
												list.append("[");
												for(int i =0; i < runMapIdList.size(); i++){
													list.append(runMapIdList.get(i));
													if(i != (runMapIdList.size() -1))
														list.append(",");
												}
												list.append("]");
												obj.accumulate("runupdate", list.toString());
												
												String postValue = obj.toString();

												// Tagged RETURN_PERFECTION_MAP_ID; onJsonResult has
												// no case for this tag, so its reply is not acted
												// on.
												APIHandler_Post obAPIHandler_Post = new APIHandler_Post(
														RETURN_PERFECTION_MAP_ID,
														postValue);
												obAPIHandler_Post
														.setOnJsonResultListener(MainActivity.this);
												obAPIHandler_Post.executeOnExecutor(APIContainer.API_UPLOAD_PERFECTION_MAP_ID);
											} catch (Exception e) {
											}
										}
									}
								});
						runPresenter.load();
					}
				});
		personalPresenter.load();
	}

	@Override
	public void onJsonResult(int returnType, String result) {
		// Null or empty replies are skipped before Gson parses anything.
		if (result != null && !"".equals(result)) {
			Gson gson = new Gson();
			switch (returnType) {
			case RETURN_ADVERTISING:
				AdvertisingReceiver advertisingReceiver = gson.fromJson(result,
						AdvertisingReceiver.class);
				String code = advertisingReceiver.getCode();

				// The local advertisement data is replaced only when the server reports this code;
				// any other code leaves it as it is.
				if (APIContainer.API_RESULT_INCONSISTENT_VERSION.equals(code)) {
					// 廣告版自動更新
					updateAdvertising(advertisingReceiver);
				}
				break;
			}
		}
	}

	// 廣告圖片自動更新
	private void updateAdvertising(AdvertisingReceiver advertisingReceiver) {
		// Needs the presenter that showAdvertising creates; when no advertisement was shown on
		// start-up, the new data is not stored.
		if (mPresenter != null) {
			// Clears the table first, so after the loop it holds exactly the entries of this
			// reply.
			mPresenter.deleteAllTableData();
			List<AdvertisingReceiver.AdvertisingData> data = advertisingReceiver
					.getAdvertisingList();
			for (int i = 0; i < data.size(); i++) {
				// 插入或更新廣告版資料
				String location = data.get(i).getLocation();
				String pic = data.get(i).getAdPic();
				String ver = data.get(i).getAdVer();
				String url = data.get(i).getAdUrl();
				String phone = data.get(i).getAdPhone();
				String mapId = data.get(i).getMapId();
				String brand = data.get(i).getBrand();
				mPresenter.insert(location, pic, ver, url, phone, mapId, brand);
			}
		}
	}

	/**
	 * Loads the stored advertisement for a location and, if it passes the brand check, opens
	 * AdvertisingActivity with its location, picture, url and phone.
	 */
	public void showAdvertising(String location , final String userBrand) {
		if (AdvertisingActivity.isShowAdvertising(location)) {
			// Kept in a field, not a local, so onDestroy can release it and
			// updateAdvertising(AdvertisingReceiver) can write through it.
			mPresenter = new AdvertisingPresenter(this, new IAdvertisingView() {
				@Override
				public void onUpdateAdvertising(IAdvertisingModel.Data updateAdvertising) {
					if (updateAdvertising != null) {
						String mBrand = updateAdvertising.getBrand();
						// A null userBrand shows any advertisement; otherwise the brands must
						// match ignoring case, e.g. "abc" matches "ABC".
						if(userBrand == null || (userBrand != null && (userBrand.equalsIgnoreCase(mBrand)))){
							String location = updateAdvertising.getLocation();
							String pic = updateAdvertising.getPic();
							String url = updateAdvertising.getUrl();
							String phone = updateAdvertising.getPhone();
							Log.e("main", "pic => " + pic);
							Log.e("main", "url => " + url);
							Log.e("main", "phone => " + phone);
							Log.e("main", "brand => " + mBrand);
							Bundle bundle = new Bundle();
							bundle.putString("location", location);
							bundle.putString("pic", pic);
							bundle.putString("url", url);
							bundle.putString("phone", phone);
							MyApplication.intentPage(MainActivity.this,
									AdvertisingActivity.class, bundle, false);
						}
					}
				}
			});
			mPresenter.load(location);
		}
	}

	// more
	private void updateUi() {
		// The more icon is shown only when readAppVersion returns true, through the listener set
		// by setOnMoreView.
		if (MyApplication.readAppVersion()) {
			mMoreListener.OnShowMoreIcon();
		}
	}

	/**
	 * Callbacks that child pages register through the static setters to receive the header button
	 * actions.
	 */
	public interface IFilterView {
		public void OnFilterData();
	}

	public interface IReloadMapView {
		public void OnReloadMap();
	}

	public interface IMoreView {
		public void OnShowMoreIcon();
	}

	public static void setOnMoreView(IMoreView listener) {
		mMoreListener = listener;
	}
}
