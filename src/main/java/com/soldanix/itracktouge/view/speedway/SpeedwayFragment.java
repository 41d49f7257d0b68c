/*
 * Shows a list of speedways grouped by area, a detail page for one speedway with its route image,
 * and a custom mode where the user sets lap start and end coordinates. On resume, at most once per
 * update interval, it posts the stored route-map version to the server, and only after that reply
 * is handled does it post the stored speedway version. A version mismatch rebuilds the local table
 * in a background task, saves the new version and reloads through a presenter. The presenters then
 * call back onUpdateSpeedwayInfoList and onUpdateSpeedwayMapInfoList, which fill mSpeedwayDataList
 * and mSpeedwayMapDataList. mIndex marks the speedway on the detail page and is shared by
 * navigation, the timer button and the More screen.
 */
package com.soldanix.itracktouge.view.speedway;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.demo.data.MyLocation;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.soldanix.itracktouge.perfection.IRunView;
import com.soldanix.itracktouge.perfection.RunPresenter;
import com.soldanix.itracktouge.speedway.ISpeedwayModel;
import com.soldanix.itracktouge.speedway.ISpeedwayView;
import com.soldanix.itracktouge.speedway.SpeedwayPresenter;
import com.soldanix.itracktouge.speedway.SpeedwayReceiver;
import com.soldanix.itracktouge.speedway_map.ISpeedwayMapModel;
import com.soldanix.itracktouge.speedway_map.ISpeedwayMapView;
import com.soldanix.itracktouge.speedway_map.SpeedwayMapPresenter;
import com.soldanix.itracktouge.speedway_map.SpeedwayMapReceiver;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge.view.Message1Activity;
import com.soldanix.itracktouge.view.Message2Activity;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.view.more.MoreActivity;
import com.soldanix.itracktouge.widget.CancelOkDialog;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpeedwayFragment extends Fragment implements View.OnClickListener, ISpeedwayView, ISpeedwayMapView, MyLocation.OnLocationResult, APIHandler_Post.OnJsonResultListener, MainActivity.IReloadMapView, RadioGroup.OnCheckedChangeListener, MainActivity.IMoreView, IRunView {
	/**
	 * Request tags passed to APIHandler_Post and handed back in onJsonResult, which uses them to
	 * route each reply to its parser.
	 */
	private final int RESULT_SPEEDWAY = 0;
	private final int RESULT_SPEEDWAY_MAP = 1;
	
	private View mView;
	
	private SegmentedGroup mAreaGroup;
	private ListView mAreaList;
	private RadioButton mArea1;
	/**
	 * Adapter for the area list; it is given either mSpeedwayDataList or the filtered
	 * mAreaDataList.
	 */
	private AreaAdapter mAreaAdapter;
	
	private ImageButton mTimer_imgBtn;
	private ImageButton mPre_imgBtn;
	private ImageButton mNext_imgBtn;
	private ImageView mRout_img;
	private TextView mRoutMessage_txt;
	private TextView mName_txt;
	private TextView mContent_txt;
	private TextView mRetry_txt;
	private TextView mBack_txt;
	private LinearLayout mCustomSpeedway_layout;
	private LinearLayout mArea_layout, mSpeedway_layout;
	private EditText mStartLongitude, mStartLatitude;
	private EditText mEndLongitude, mEndLatitude;
	
	/**
	 * Speedways whose id starts with one of the selected area's prefixes; list positions in the
	 * area view index into this list.
	 */
	private List<ISpeedwayModel.Data> mAreaDataList;
	/**
	 * All speedways as loaded by the speedway presenter; mIndex indexes this list, not the
	 * filtered one.
	 */
	private List<ISpeedwayModel.Data> mSpeedwayDataList;
	/**
	 * Route-map records whose pic value is matched against a speedway id to decide whether a route
	 * image exists.
	 */
	private List<ISpeedwayMapModel.Data> mSpeedwayMapDataList;
	private List<String> mPerfectionMapIdList;
	
	private SpeedwayPresenter mSpeedwayPresenter;
	private SpeedwayMapPresenter mSpeedwayMapPresenter;
	private RunPresenter mPerfectionPresenter;
	
	/**
	 * Non-null only while a GPS fix is pending; gotLocation destroys it and sets it back to null.
	 */
	private MyLocation mLocation;
	
	private enum ChangeType {
		Pre, Next
	}
	/**
	 * True while the single-speedway detail page is shown, false on the area list.
	 */
	private boolean mIsSpeedwayModel;
	/**
	 * Position in mSpeedwayDataList of the shown speedway; -1 means none, so the next Next step
	 * lands on 0.
	 */
	private int mIndex = -1;
	
	/**
	 * Static, so it outlives this fragment instance and the first message page opens only once per
	 * process.
	 */
	private static boolean mIsUpdate;

	/**
	 * Use this factory method to create a new instance of this fragment.
	 *
	 * @return A new instance of fragment SpeedwayFragment.
	 */
	public static SpeedwayFragment newInstance() {
		SpeedwayFragment fragment = new SpeedwayFragment();
		return fragment;
	}
	
	public SpeedwayFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters come from the container when it
		// is attached.
		mView = inflater.inflate(
				R.layout.fragment_speedway, null);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Area views come first because initArea sets mSpeedwayDataList to an empty list, which
		// the area filter can then run on before any presenter data arrives.
		findViewsArea();
		setListenersArea();
		initArea();
		
		findViewsSpeedWay();
		setListenersSpeedWay();
		init();
		
		// Both presenters load from local storage here, and their callbacks fill the lists whether
		// or not a network update follows in onResume.
		initSpeedway();
		initSpeedwayMap();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		long currentTime = System.currentTimeMillis();
		long lastUpdateTime = MyApplication.readLastUpdateSpeedwyTime();
		
		// UPDATE_TIEM is 12 hours, so the route maps are fetched again at most once every 12 hours
		// of resumes.
		if (currentTime - lastUpdateTime >= MyApplication.UPDATE_TIEM) {
			// The timestamp is saved only when a fetch starts, so a resume within the next 12 hours
			// skips the fetch even if this one fails; the retry button then remains the only way to
			// refetch.
			MyApplication.saveLastUpdateSpeedwyTime(currentTime);
			updateSpeedwayMap();
		}
		
		// The run presenter reloads on every resume so the area adapter gets the current set of
		// map ids through onUpdateRunMapId.
		initPerfectionMapId();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void findViewsArea() {
		mArea_layout = (LinearLayout) mView.findViewById(R.id.speedway_1);
		
		mAreaGroup = (SegmentedGroup) mView.findViewById(R.id.area);
		mArea1 = (RadioButton) mView.findViewById(R.id.area_1);
		mAreaList = (ListView) mView.findViewById(R.id.area_list);
	}
	
	private void findViewsSpeedWay() {
		mSpeedway_layout = (LinearLayout) mView.findViewById(R.id.speedway_2);
		
		mRout_img = (ImageView) mView.findViewById(R.id.speedway_rout);
		mName_txt = (TextView) mView.findViewById(R.id.speedway_name);
		mContent_txt = (TextView) mView.findViewById(R.id.speedway_content);
		mTimer_imgBtn = (ImageButton) mView.findViewById(R.id.speedway_timer);
		mPre_imgBtn = (ImageButton) mView.findViewById(R.id.speedway_pre);
		mNext_imgBtn = (ImageButton) mView.findViewById(R.id.speedway_next);
		mRetry_txt = (TextView) mView.findViewById(R.id.speedway_retry);
		mRoutMessage_txt = (TextView) mView.findViewById(R.id.speedway_rout_message);
		mBack_txt = (TextView) mView.findViewById(R.id.back);
		
		//自訂模式
		mCustomSpeedway_layout = (LinearLayout) mView.findViewById(R.id.test_content);
		mStartLongitude = (EditText) mView.findViewById(R.id.test_edit_1);
		mStartLatitude = (EditText) mView.findViewById(R.id.test_edit_2);
		mEndLongitude = (EditText) mView.findViewById(R.id.test_edit_3);
		mEndLatitude = (EditText) mView.findViewById(R.id.test_edit_4);
	}
	
	private void setListenersArea() {
		mAreaGroup.setOnCheckedChangeListener(this);
		mAreaList.setOnItemClickListener(areaListClick);
	}
	
	private void setListenersSpeedWay() {
		mTimer_imgBtn.setOnClickListener(this);
		mPre_imgBtn.setOnClickListener(this);
		mNext_imgBtn.setOnClickListener(this);
		mRetry_txt.setOnClickListener(this);
		mContent_txt.setMovementMethod(new ScrollingMovementMethod());
		mBack_txt.setOnClickListener(this);
		
		//自訂模式
		mView.findViewById(R.id.swap_start_end).setOnClickListener(this);
		mView.findViewById(R.id.more).setOnClickListener(this);
	}

	/**
	 * Registers this fragment with MainActivity for reload and more-icon callbacks, and puts the
	 * last saved custom coordinates into the four fields.
	 */
	private void init() {
		MainActivity.setOnReload(this);
		MainActivity.setOnMoreView(this);

		mStartLongitude.setText(MyApplication.readSpeedwayCustomStartLongitude());
		mStartLatitude.setText(MyApplication.readSpeedwayCustomStartLatitude());
		mEndLongitude.setText(MyApplication.readSpeedwayCustomEndLongitude());
		mEndLatitude.setText(MyApplication.readSpeedwayCustomEndLatitude());
		
		if (mIsUpdate == false) {
			mIsUpdate = true;
			showMessage_1();
		}
	}
	
	private void initArea() {
		// Text colour white, unchecked tint grey for the segmented area buttons.
		mAreaGroup.setTintColor(getActivity().getResources().getColor(R.color.white), getActivity().getResources().getColor(R.color.grey));
		mAreaAdapter = new AreaAdapter(getActivity());
		mAreaList.setAdapter(mAreaAdapter);
		// An empty list is set up so handleArea and the adapter have data before the presenter
		// answers.
		mSpeedwayDataList = new ArrayList<ISpeedwayModel.Data>();
		mAreaAdapter.setAreaData(mSpeedwayDataList);
	}

	/**
	 * Asks the server about the speedway data; the reply comes back to onJsonResult tagged
	 * RESULT_SPEEDWAY.
	 */
	private void updateSpeedway() {
		if (MyApplication.haveInternet() == false) {
			String summary = getString(R.string.check_internet);
			String click = getString(R.string.ok);
			showMessage(null, summary, click, false);

			showRetry(true);
		} else {
			// getActivity is needed for the dialog, so the request is skipped once the fragment is
			// detached.
			if (!isAdded()) return;
			
			ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
			progressDialog.setMessage("請稍候...");

			String postValue = getSpeedwayPostValue();
			APIHandler_Post apiHandler = new APIHandler_Post(RESULT_SPEEDWAY, progressDialog, postValue);
			apiHandler.setOnJsonResultListener(this);
			apiHandler.executeOnExecutor(APIContainer.API_GET_SPEEDWAY);
		}
	}

	/**
	 * First step of the update chain; its reply is handled in handleSpeedwayMapData, which then
	 * starts updateSpeedway.
	 */
	private void updateSpeedwayMap() {
		if (MyApplication.haveInternet() == false) {
			String summary = getString(R.string.check_internet);
			String click = getString(R.string.ok);
			showMessage(null, summary, click, false);
			
			showRetry(true);
		} else {
			// Resets the selection so that, after the reload, onUpdateSpeedwayInfoList's Next step
			// shows the first speedway.
			mIndex = -1;
			ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
			progressDialog.setMessage("請稍候...");

			String postValue = getSpeedwayMapPostValue();
			APIHandler_Post apiHandler = new APIHandler_Post(RESULT_SPEEDWAY_MAP, progressDialog, postValue);
			apiHandler.setOnJsonResultListener(this);
			apiHandler.executeOnExecutor(APIContainer.API_GET_SPEEDWAY_MAP);
		}
	}

	/**
	 * Builds a body such as {"mapver":"<stored version>"}; returns null if building the JSON
	 * throws.
	 */
	private String getSpeedwayPostValue() { //調賽道
		JSONObject jsonObject;
		String postValue = null;
		try {
			String mapver = MyApplication.readSpeedwayVersion();

			jsonObject = new JSONObject();
			jsonObject.accumulate("mapver", mapver);

			postValue = jsonObject.toString();
		} catch (Exception e) {
			Log.d("InputStream", e.getLocalizedMessage());
		}
		return postValue;
	}

	/**
	 * Same as getSpeedwayPostValue but sends the stored route-map version under the key mappicver.
	 */
	private String getSpeedwayMapPostValue() { //調賽道圖譜
		JSONObject jsonObject;
		String postValue = null;
		try {
			String mapPicVer = MyApplication.readSpeedwayMapVersion();

			jsonObject = new JSONObject();
			jsonObject.accumulate("mappicver", mapPicVer);

			postValue = jsonObject.toString();
		} catch (Exception e) {
			Log.d("InputStream", e.getLocalizedMessage());
		}
		return postValue;
	}

	/**
	 * Success means the local speedway data is current, so only a reload from storage is needed; a
	 * version mismatch rebuilds the table from this reply.
	 */
	private void handleSpeedwayData(SpeedwayReceiver speedwayReceiver) {
		String code = speedwayReceiver.getCode();
		
		if (APIContainer.API_RESULT_SUCCESS.equals(code)) {
			initSpeedway();
			showRetry(false);
		} else if (APIContainer.API_RESULT_INCONSISTENT_VERSION.equals(code)) {
			// The task starts itself in its constructor, so no reference is kept.
			new UpdateSpeedwayInfoAsyncTask(speedwayReceiver);
			showRetry(false);
		} else {
			if (!isAdded()) return;
			
			String summary = APIContainer.getErrorMessage(getActivity(), code);
			String click = getString(R.string.ok);
			showMessage(null, summary, click, false);
			
			showRetry(true);
		}
	}
	
	/**
	 * Success here means the route maps are current and moves on to the speedway check; a mismatch
	 * rebuilds the map table first, and that task's onPostExecute calls updateSpeedway.
	 */
	private void handleSpeedwayMapData(SpeedwayMapReceiver speedwayMapReceiver) {
		String code = speedwayMapReceiver.getCode();
		
		if (APIContainer.API_RESULT_SUCCESS.equals(code)) {
			updateSpeedway();
			showRetry(false);
		} else if (APIContainer.API_RESULT_INCONSISTENT_VERSION.equals(code)) {
			// Cached images are dropped so route images for changed maps are downloaded again
			// instead of served from cache.
			mImageLoader.clearMemoryCache();
			mImageLoader.clearDiscCache();
			
			new UpdateSpeedwayMapInfoAsyncTask(speedwayMapReceiver);
			showRetry(false);
		} else {
			if (!isAdded()) return;
			String summary = APIContainer.getErrorMessage(getActivity(), code);
			String click = getString(R.string.ok);
			showMessage(null, summary, click, false);
			
			showRetry(true);
		}
	}
	
	private void showMessage(String title, String summary, String click, boolean showProgressBar) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		MyApplication.showMessage(ft, title, summary, click, showProgressBar);
	}
	
	/**
	 * Two-button dialog used for the GPS prompt; OK opens the system location settings, and cancel
	 * only closes it.
	 */
	private void showMessage(String title, String summary, String cancel, String ok) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		CancelOkDialog newFragment = CancelOkDialog.newInstance(title, summary, cancel, ok);
		newFragment.setCancelable(false);
		newFragment.setOnClickOkListener(new CancelOkDialog.OnClickOkListener() {
			
			@Override
			public void onClickOk() {
				Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				getActivity().startActivity(viewIntent);
			}
		});
		newFragment.show(ft, null);
	}

	/**
	 * Opens the first message page with a title from resources, a stored summary and a close
	 * label.
	 */
	private void showMessage_1() {
		if (!isAdded()) return;
		
		String title = getString(R.string.message_1_title);
		String summary = MyApplication.readMessage1();
		String click = getString(R.string.close);
		
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("summary", summary);
		bundle.putString("click", click);
		MyApplication.intentPage(getActivity(), Message1Activity.class, bundle, false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.swap_start_end:
			swapStartEnd();
			break;
		case R.id.back:
			showAreaModel();
			break;
		// Retry restarts the whole chain from the route maps, not only the step that failed.
		case R.id.speedway_retry:
			updateSpeedwayMap();
			break;
		// The timer needs mIndex to point into mSpeedwayDataList. saveTestData acts only on the
		// last entry, and every other entry with stat 0 or 1 opens the second message page here.
		case R.id.speedway_timer:
			saveTestData();

			if (mIndex != mSpeedwayDataList.size() - 1) {
				int stat = mSpeedwayDataList.get(mIndex).getSpeedwayStat();
				if (stat == 0 || stat == 1) {
					showMessage_2();
				}
			}

			break;
		case R.id.speedway_pre:
			handleChangeSpeedway(ChangeType.Pre);
			break;
		case R.id.speedway_next:
			handleChangeSpeedway(ChangeType.Next);
			break;
		case R.id.more:
			showMoreActivity();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Moves mIndex with wrap-around. With four speedways, Next from 3 gives 0, Pre from 0 gives 3,
	 * and Pre from -1 also gives 3 because -1 is not above 0.
	 */
	private void handleChangeSpeedway(ChangeType changeType) {
		// With no data both arrows are hidden and mIndex is left as it is.
		if (mSpeedwayDataList == null || mSpeedwayDataList.size() == 0) {
			mPre_imgBtn.setVisibility(View.INVISIBLE);
			mNext_imgBtn.setVisibility(View.INVISIBLE);
			return;
		}
		mPre_imgBtn.setVisibility(View.VISIBLE);
		mNext_imgBtn.setVisibility(View.VISIBLE);
		
		switch (changeType) {
		case Pre:
			if (mIndex > 0) {
				--mIndex;
			} else {
				mIndex = mSpeedwayDataList.size() - 1;
			}
			break;
		case Next:
			if (mIndex < mSpeedwayDataList.size() - 1) {
				++mIndex;
			} else {
				mIndex = 0;
			}
			break;
		default:
			break;
		}
		
		showSpeedwayInfo();
	}
	
	private void handleChangeSpeedwayMap() {
		if (mSpeedwayMapDataList.size() == 0) {
			return;
		}
		
		showSpeedwayMapInfo();
	}
	
	/**
	 * The name is compared with the one the update task inserts for the custom entry. Stat 0 or 1
	 * looks up a route image, 2 and 3 show a message from resources, and any other stat leaves the
	 * previous message text.
	 */
	private void showSpeedwayInfo() {
		String name = mSpeedwayDataList.get(mIndex).getSpeedwayName();
		mName_txt.setText(name);
		if ("自訂模式".equals(name)) {
			mRout_img.setVisibility(View.GONE);
			mRoutMessage_txt.setVisibility(View.VISIBLE);
			mRoutMessage_txt.setText("自訂模式");
			mCustomSpeedway_layout.setVisibility(View.VISIBLE);
			mContent_txt.setVisibility(View.GONE);
			// The four fields are filled from GPS while the custom page shows.
			requestLocation();
		} else {
			mCustomSpeedway_layout.setVisibility(View.GONE);
			mContent_txt.setVisibility(View.VISIBLE);
			
			String info = mSpeedwayDataList.get(mIndex).getSpeedwayInfo();
			mContent_txt.setText(info);
			
			int stat = mSpeedwayDataList.get(mIndex).getSpeedwayStat();
			if (stat == 0 || stat == 1) {
				mRoutMessage_txt.setText("");
				handleChangeSpeedwayMap();
			} else {
				mRout_img.setVisibility(View.GONE);
				mRoutMessage_txt.setVisibility(View.VISIBLE);
				
				if (stat == 2) {
					mRoutMessage_txt.setText(getString(R.string.stat_2));
				} else if (stat == 3) {
					mRoutMessage_txt.setText(getString(R.string.stat_3));
				}
			}
		}
	}

	/**
	 * The image starts hidden and the message visible, so a speedway with no matching route map
	 * keeps showing the message. A match switches them and starts an image load named after the
	 * speedway id. Each matching record starts its own load.
	 */
	private void showSpeedwayMapInfo() {
		mRout_img.setVisibility(View.GONE);
		mRoutMessage_txt.setVisibility(View.VISIBLE);

		String mapId = mSpeedwayDataList.get(mIndex).getSpeedwayId();
		for (int i = 0; i < mSpeedwayMapDataList.size(); i++) {
			String mapPicId = mSpeedwayMapDataList.get(i).getPic();
			if (mapPicId.equals(mapId)) {
				mRout_img.setVisibility(View.VISIBLE);
				mRoutMessage_txt.setVisibility(View.GONE);
				
				mImageLoader.displayImage("http://maps.example:12002/" + mapId + ".png", mRout_img, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// INVISIBLE rather than GONE keeps the image's space in the layout while
						// the message stays hidden.
						mRout_img.setVisibility(View.INVISIBLE);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mRout_img.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}
		}
	}
	
	/**
	 * Passes the selected speedway's id so the second message page knows which speedway the timer
	 * is for.
	 */
	private void showMessage_2() {
		
		String title = getString(R.string.message_2_title);
		String summary = MyApplication.readMessage2();
		String speedwayId = mSpeedwayDataList.get(mIndex).getSpeedwayId();
		
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("summary", summary);
		bundle.putString("speedway_id", speedwayId);
		MyApplication.intentPage(getActivity(), Message2Activity.class, bundle, false);
	}
	
	/**
	 * After a reload, the detail page steps forward from mIndex (0 after updateSpeedwayMap reset
	 * it to -1), while the area view is refiltered to the first area.
	 */
	@Override
	public void onUpdateSpeedwayInfoList(List<ISpeedwayModel.Data> dataList) {
		mSpeedwayDataList = dataList;
		
		if (mIsSpeedwayModel == true) {
			handleChangeSpeedway(ChangeType.Next);
		} else {
			handleArea(new String[]{"1"});
		}
	}

	@Override
	public void onUpdateRunMapId(List<String> runMapIdList) {
		mPerfectionMapIdList = runMapIdList;
		
		if (mPerfectionMapIdList != null) {
			// Skipped on null, so the adapter keeps its previous ids.
			mAreaAdapter.setPerfectionMapIds(mPerfectionMapIdList);
		}
	}
	
	/**
	 * The presenter is created once and reused; each load answers through
	 * onUpdateSpeedwayInfoList.
	 */
	private void initSpeedway() {
		if (mSpeedwayPresenter == null) {
			mSpeedwayPresenter = new SpeedwayPresenter(getActivity(), this);
		}
		
		mSpeedwayPresenter.load();
	}
	
	private void initSpeedwayMap() {
		if (mSpeedwayMapPresenter == null) {
			mSpeedwayMapPresenter = new SpeedwayMapPresenter(getActivity(), this);
		}
		
		mSpeedwayMapPresenter.load();
	}
	
	private void initPerfectionMapId() {
		if (mPerfectionPresenter == null) {
			mPerfectionPresenter = new RunPresenter(getActivity(), this);
		}
		
		mPerfectionPresenter.load();
	}
	
	/**
	 * Replaces the local speedway table with the server list. Entries named "0" are skipped, and
	 * the custom entry is added at the end. The server version is saved only when the task has
	 * finished.
	 */
	private class UpdateSpeedwayInfoAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private SpeedwayReceiver mSpeedwayReceiver;
		
		ProgressDialog mProgressDialog;
		/**
		 * Calling execute here means that creating the task also starts it.
		 */
		public UpdateSpeedwayInfoAsyncTask(SpeedwayReceiver speedwayReceiver) {
			mSpeedwayReceiver = speedwayReceiver;
			
			this.execute();
		}
		
		@Override
		protected void onPreExecute() {
			// When detached, no dialog is made and mProgressDialog stays null, which the progress
			// and post handlers check for.
			if (!isAdded()) return;
			
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// One more than the server list for the custom entry. Skipped entries are not counted,
			// so with 10 entries of which 2 are named "0", 9 values from 0 to 8 are published
			// against a maximum of 11.
			mProgressDialog.setMax(mSpeedwayReceiver.getSpeedwayList().size() + 1);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("路段資料更新中…");
			mProgressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			SpeedwayPresenter presenter = new SpeedwayPresenter(getActivity());
			// All rows are deleted before inserting, so the table holds exactly this reply plus
			// the custom entry.
			presenter.deleteAllTableData();
			
			int progress = 0;
			List<SpeedwayReceiver.SpeedwayData> speedwayDataList = mSpeedwayReceiver.getSpeedwayList();
			List<SpeedwayReceiver.SpeedwayReports> speedwayReportList = mSpeedwayReceiver.getSpeedwayRepotList();
			
			for (int i = 0; i < speedwayDataList.size(); i++) {
				SpeedwayReceiver.SpeedwayData speedwayData = speedwayDataList.get(i);
				
				String id = speedwayData.getMapId();
				String stat = speedwayData.getMapStat();
				String name = speedwayData.getMapName();
				String info = speedwayData.getMapInfo();
				String lapTimeCheck = speedwayData.getLapTimeCheck();
				String lapJStart = speedwayData.getLapJStart();
				String lapWStart = speedwayData.getLapWStart();
				String lapJEnd = speedwayData.getLapJEnd();
				String lapWEnd = speedwayData.getLapWEnd();
				String lapJM = speedwayData.getLapJM();
				String lapWM = speedwayData.getLapWM();

				String secPointW1 = speedwayData.getSecPointW1();
				String secPointJ1 = speedwayData.getSecPointJ1();
				String secPointW2 = speedwayData.getSecPointW2();
				String secPointJ2 = speedwayData.getSecPointJ2();
				String secPointW3 = speedwayData.getSecPointW3();
				String secPointJ3 = speedwayData.getSecPointJ3();

				String cameraW1 = speedwayData.getCameraW1();
				String cameraJ1 = speedwayData.getCameraJ1();
				String cameraW2 = speedwayData.getCameraW2();
				String cameraJ2 = speedwayData.getCameraJ2();
				String cameraW3 = speedwayData.getCameraW3();
				String cameraJ3 = speedwayData.getCameraJ3();
				
				// Skipped entries get no row and publish no progress.
				if ("0".equals(name) == false) {
					// Takes the first report whose map id equals this entry's id, or an empty code
					// if there is none.
					String reportCode = "";
					for (int j = 0; j < speedwayReportList.size(); j++) {
						String mapId = speedwayReportList.get(j).getMapId();
						
						if (mapId.equals(id)) {
							reportCode = speedwayReportList.get(j).getReportCode();
							break;
						}
					}
					presenter.insert(id, stat, name, info, lapTimeCheck, lapJStart, lapWStart, lapJEnd, lapWEnd, lapJM, lapWM, reportCode, secPointW1, secPointJ1, secPointW2, secPointJ2, secPointW3, secPointJ3, cameraW1, cameraJ1, cameraW2, cameraJ2, cameraW3, cameraJ3);
					// Post-increment publishes the count before this insert, so after n inserts
					// the bar shows n-1.
					publishProgress(progress++);
				}
			}
			
			// Custom mode entry is always appended after the server data
			presenter.insert("90001", "0", "自訂模式", "", "", "0", "0", "0", "0", "0", "0", "", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
			publishProgress(progress++);
			
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (mProgressDialog != null) {
				mProgressDialog.setProgress(progress[0]);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			
			// Saving the version after the rebuild means an interrupted task leaves the old
			// version stored, and the next check reports a mismatch again.
			String newVersion = mSpeedwayReceiver.getVer();
			MyApplication.saveSpeedwayVersion(newVersion);
			
			initSpeedway();
		}
	}

	/**
	 * Replaces the local route-map table with the pic and ver pairs from the reply, saves the new
	 * map version, reloads the map list and then starts the speedway check.
	 */
	private class UpdateSpeedwayMapInfoAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private SpeedwayMapReceiver mSpeedwayMapReceiver;

		ProgressDialog mProgressDialog;
		public UpdateSpeedwayMapInfoAsyncTask(SpeedwayMapReceiver speedwayMapReceiver) {
			mSpeedwayMapReceiver = speedwayMapReceiver;

			this.execute();
		}

		@Override
		protected void onPreExecute() {
			if (!isAdded()) return;

			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// No extra slot here, because this task inserts only the server records.
			mProgressDialog.setMax(mSpeedwayMapReceiver.getSpeedwayMapList().size());
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("路段圖檔更新中…");
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			SpeedwayMapPresenter presenter = new SpeedwayMapPresenter(getActivity());
			presenter.deleteAllTableData();

			int progress = 0;
			List<SpeedwayMapReceiver.PicData> picDataList = mSpeedwayMapReceiver.getSpeedwayMapList();

			for (int i = 0; i < picDataList.size(); i++) {
				SpeedwayMapReceiver.PicData picData = picDataList.get(i);

				String pic = picData.getPic();
				String ver = picData.getVer();

				presenter.insert(pic, ver);
				publishProgress(progress++);
			}

			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (mProgressDialog != null) {
				mProgressDialog.setProgress(progress[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			String newVersion = mSpeedwayMapReceiver.getMapPicVer();
			MyApplication.saveSpeedwayMapVersion(newVersion);

			initSpeedwayMap();

			// Keeps the order route maps first, then speedway data, as in handleSpeedwayMapData's
			// success branch.
			updateSpeedway();
		}
	}

	/**
	 * Swaps the stored start and end points, then shows them. It reads the saved values, not the
	 * fields, so edits not yet saved by the timer button are replaced.
	 */
	private void swapStartEnd() {
		String startLongitude = MyApplication.readSpeedwayCustomStartLongitude();
		String startLatitude = MyApplication.readSpeedwayCustomStartLatitude();
		String endLongitude = MyApplication.readSpeedwayCustomEndLongitude();
		String endLatitude = MyApplication.readSpeedwayCustomEndLatitude();
		
		MyApplication.saveSpeedwayCustomEndLongitude(startLongitude);
		MyApplication.saveSpeedwayCustomEndLatitude(startLatitude);
		MyApplication.saveSpeedwayCustomStartLongitude(endLongitude);
		MyApplication.saveSpeedwayCustomStartLatitude(endLatitude);
		
		mStartLongitude.setText(endLongitude);
		mStartLatitude.setText(endLatitude);
		mEndLongitude.setText(startLongitude);
		mEndLatitude.setText(startLatitude);
	}
	
	/**
	 * Starts a location request with zero time and distance limits only when none is pending. If
	 * the provider is off, the settings dialog is offered and mLocation stays set, so later visits
	 * to the custom page do not request again.
	 */
	private void requestLocation() {
		if (mLocation == null) {
			mLocation = new MyLocation();
			boolean isEnabled = mLocation.getLocation(getActivity(), this, 0L, 0.0F);
			if (isEnabled) {
				mLocation.requestLocationUpdates(true);
			} else {
				String summary = getString(R.string.message_gps_status);
				String cancel = getString(R.string.cancel);
				String ok = getString(R.string.ok);
				showMessage(null, summary, cancel, ok);
			}
		}
	}
	
	@Override
	public void gotLocation(final Location location) {
		// A fix that comes before any speedway data is ignored, but the request stays open.
		if (location == null || mSpeedwayDataList == null) {
			return;
		}
		
		final String lng = String.valueOf(location.getLongitude());
		final String lat = String.valueOf(location.getLatitude());
		
		// The field writes are posted to the UI thread, whichever thread delivers the fix.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Start and end both get the current position, so the user edits one of them
				// afterwards.
				mStartLongitude.setText(lng);
				mStartLatitude.setText(lat);
				mEndLongitude.setText(lng);
				mEndLatitude.setText(lat);
			}
		});
		
		
		// One fix is enough; the listener is released so the next showing of the custom page asks
		// for a new one.
		if (mLocation != null) {
			mLocation.destroy();
			mLocation = null;
		}
	}
	
	/**
	 * Applies only when the last entry is selected. It needs all four fields filled and in range:
	 * longitude between -180 and 180, latitude between -90 and 90. For example, 121.5 and 25.0
	 * pass, but a longitude of 200 is rejected.
	 */
	private void saveTestData() {
		if (mIndex == mSpeedwayDataList.size() - 1) {
			boolean isChecked = false;
			
			boolean isNull = "".equals(mStartLongitude.getText().toString())
					|| "".equals(mStartLatitude.getText().toString())
					|| "".equals(mEndLongitude.getText().toString())
					|| "".equals(mEndLatitude.getText().toString());
			
			if (isNull) {
				String summary = "gps定位中，請稍等，開始計時前請確保四個欄位都已輸入數值";
				String click = getString(R.string.close);
				showMessage(null, summary, click, false);
				return;
			} else try {
				double lng1 = Double.valueOf(mStartLongitude.getText().toString());
				double lng2 = Double.valueOf(mEndLongitude.getText().toString());
				double lat1 = Double.valueOf(mStartLatitude.getText().toString());
				double lat2 = Double.valueOf(mEndLatitude.getText().toString());
				
				isChecked = lng1 >= -180 && lng1 <= 180
						&& lng2 >= -180 && lng2 <= 180
						&& lat1 >= -90 && lat1 <= 90
						&& lat2 >= -90 && lat2 <= 90;
			} catch (NumberFormatException e) {
				// A value that is no number, such as a lone sign, shows the same error.
			}
			
			if (isChecked == false) {
				String summary = "經緯度設定錯誤，請重新設定";
				String click = getString(R.string.ok);
				showMessage(null, summary, click, false);
				return;
			} else {
				// The text is stored as typed, not the parsed doubles, both in the speedway row
				// and in the saved custom values that init and swapStartEnd read.
				SpeedwayPresenter presenter = new SpeedwayPresenter(getActivity());
				String id = mSpeedwayDataList.get(mIndex).getSpeedwayId();
				String lapJStart = mStartLongitude.getText().toString();
				String lapWStart = mStartLatitude.getText().toString();
				String lapJEnd = mEndLongitude.getText().toString();
				String lapWEnd = mEndLatitude.getText().toString();
				
				presenter.updateTestData(id, lapJStart, lapWStart, lapJEnd, lapWEnd);
				
				MyApplication.saveSpeedwayCustomStartLongitude(mStartLongitude.getText().toString());
				MyApplication.saveSpeedwayCustomStartLatitude(mStartLatitude.getText().toString());
				MyApplication.saveSpeedwayCustomEndLongitude(mEndLongitude.getText().toString());
				MyApplication.saveSpeedwayCustomEndLatitude(mEndLatitude.getText().toString());

				showMessage_2();
			}
		}
	}
	
	@Override
	public void OnReloadMap() {
		// MainActivity can request a full refresh, which runs the same chain as retry.
		updateSpeedwayMap();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each button maps to a set of id prefixes. For example, area_2 selects ids starting with
		// "2" or "3", so an id of "30512" is listed there.
		switch (checkedId) {
		case R.id.area_1:
			handleArea(new String[] {"1"});
			break;
		case R.id.area_2:
			handleArea(new String[] {"2", "3"});
			break;
		case R.id.area_3:
			handleArea(new String[] {"4"});
			break;
		case R.id.area_4:
			handleArea(new String[] {"5", "6"});
			break;
		case R.id.area_5:
			handleArea(new String[] {"7", "8", "9"});
			break;
		default:
			break;
		}
	}
	
	// Filters speedways by the first digit of their id
	private void handleArea(String[] areaList) {
		if (mAreaDataList == null) {
			mAreaDataList = new ArrayList<ISpeedwayModel.Data>();
		}
		
		// Cleared and refilled in place, so the adapter and the click listener see the same list
		// object.
		mAreaDataList.clear();
		
		for (int i = 0; i < mSpeedwayDataList.size(); i++) {
			for (int j = 0; j < areaList.length; j++) {
				// The prefixes of one area are all different, so each speedway is added at most
				// once.
				if (mSpeedwayDataList.get(i).getSpeedwayId().substring(0, 1).equals(areaList[j])) {
					mAreaDataList.add(mSpeedwayDataList.get(i));		
				}
			}
		}
		mAreaAdapter.setAreaData(mAreaDataList);
	}
	
	private AdapterView.OnItemClickListener areaListClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position indexes mAreaDataList, the list last passed to the adapter by handleArea.
			String speedwayId = mAreaDataList.get(position).getSpeedwayId();
			showSpeedwayModel(speedwayId);
		}
	};
	
	/**
	 * Finds the clicked id in the full list so mIndex indexes mSpeedwayDataList. If no id matches,
	 * mIndex keeps its old value.
	 */
	private void showSpeedwayModel(String speedwayId) {
		for (int i = 0; i < mSpeedwayDataList.size(); i++) {
			if (mSpeedwayDataList.get(i).getSpeedwayId().equals(speedwayId)) {
				mIndex = i;
				break;
			}
		}
		
		mIsSpeedwayModel = true;
		
		mSpeedway_layout.setVisibility(View.VISIBLE);
		mArea_layout.setVisibility(View.GONE);
		
		mBack_txt.setVisibility(View.VISIBLE);
		
		showSpeedwayInfo();
	}
	
	private void showAreaModel() {
		mIsSpeedwayModel = false;
		
		mSpeedway_layout.setVisibility(View.GONE);
		mArea_layout.setVisibility(View.VISIBLE);
		
		mBack_txt.setVisibility(View.GONE);
	}
	
	private void showMoreActivity() {
		// The speedway's lap start point is sent as the navigation end point, so the More screen
		// can guide the user to where a lap begins.
		double startJ = mSpeedwayDataList.get(mIndex).getLapJStart();
		double startW = mSpeedwayDataList.get(mIndex).getLapWStart();
		
		String mapId = mSpeedwayDataList.get(mIndex).getSpeedwayId();
		
		Bundle bundle = new Bundle();
		bundle.putDouble("navigationEndJ", startJ);
		bundle.putDouble("navigationEndW", startW);
		bundle.putString("mapid", mapId);

		MyApplication.intentPage(getActivity(), MoreActivity.class, bundle, false);
	}
	
	private void showInternetErrorMessage() {
		String summary = getString(R.string.internet_error);
		String click = getString(R.string.ok);
		showMessage(null, summary, click, false);
		
		showRetry(true);
	}

	@Override
	public void onJsonResult(int returnType, String result) {
		// A null or empty reply counts as a network failure for both request types.
		if (result != null && !"".equals(result)) {
			switch (returnType) {
			case RESULT_SPEEDWAY:
				handleSpeedwayResult(result);
				break;
			case RESULT_SPEEDWAY_MAP:
				handleSpeedwayMapResult(result);
				break;
			default:
				break;
			}
		} else {
			showInternetErrorMessage();
		}
	}
	
	private void handleSpeedwayResult(String result) {
		// Any reply that is not empty is parsed straight into the receiver type, whose code field
		// then selects the branch.
		Gson gson = new Gson();
		SpeedwayReceiver speedwayReceiver = gson.fromJson(result, SpeedwayReceiver.class);
		handleSpeedwayData(speedwayReceiver);
	}
	
	private void handleSpeedwayMapResult(String result) {
		Gson gson = new Gson();
		SpeedwayMapReceiver speedwayMapReceiver = gson.fromJson(result, SpeedwayMapReceiver.class);
		handleSpeedwayMapData(speedwayMapReceiver);
	}
	
	/**
	 * Retry and timer are never visible together, so no timing can start while the data needs a
	 * refetch.
	 */
	private void showRetry(boolean isRetry) {
		if (isRetry) {
			mRetry_txt.setVisibility(View.VISIBLE);
			mTimer_imgBtn.setVisibility(View.GONE);
		} else {
			mRetry_txt.setVisibility(View.GONE);
			mTimer_imgBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shared image loader; handleSpeedwayMapData clears its caches and showSpeedwayMapInfo uses it
	 * to load route images.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	public void onUpdateSpeedwayMapInfoList(
			List<ISpeedwayMapModel.Data> dataList) {
		// Checking the first area button makes the group report area_1 if it was not already
		// checked, which refilters the list to ids starting with "1".
		mArea1.setChecked(true);
		mSpeedwayMapDataList = dataList;
	}

	@Override
	public void OnShowMoreIcon() {
		// MainActivity calls this to reveal the More button, which otherwise keeps the visibility
		// set in the layout.
		mView.findViewById(R.id.more).setVisibility(View.VISIBLE);
	}
}
