/*
 * Runs a ranking screen with two modes swapped by visibility: an area mode that lists speedways
 * filtered by the first character of their id, and a ranking mode that shows one speedway's ranked
 * rows fetched by POST. onActivityCreated binds both layouts, starts the speedway and personal
 * presenters, then steps mIndex and asks for the ranking of mSpeedDataList.get(mIndex). Replies
 * return through onJsonResult, tagged with RETURN_RANKING_INFO or RETURN_RANKING_BRAND, are parsed
 * by Gson into RankingReceiver, and end up in mRank (whole ranking) or mFilterData (one brand)
 * before being pushed into RankingAdapter. MainActivity opens the brand filter through
 * OnFilterData, which shows a WheelDialog built from the brands in mRank. mIndex is shared by
 * every request, the Pre and Next buttons and the car info page.
 */
package com.soldanix.itracktouge.view.ranking;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldanix.itracktouge.personal.IPersonalModel;
import com.soldanix.itracktouge.personal.IPersonalView;
import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.speedway.ISpeedwayModel;
import com.soldanix.itracktouge.speedway.ISpeedwayView;
import com.soldanix.itracktouge.speedway.SpeedwayPresenter;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.view.advertising.AdvertisingActivity;
import com.soldanix.itracktouge.view.speedway.AreaAdapter;
import com.soldanix.itracktouge.widget.CancelOkDialog;
import com.soldanix.itracktouge.widget.WheelDialog;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 排行榜頁
 */
public class RankingFragment extends Fragment implements MainActivity.IFilterView, View.OnClickListener, APIHandler_Post.OnJsonResultListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{

    //region Params.
    // 登入者資訊
    private String mAccount, mBrand, mNickName, mLoginTime;
    // 目前篩選的車廠，無資料訊息用
    private String mFilterBrand;
    // 區域、排行頁面切換
    private boolean mIsRankingModel;
    /**
     * 指定分類，返回資料type
     */
    private static final int RETURN_RANKING_INFO = 0, RETURN_RANKING_BRAND = 1;
    // 排行榜資料
    private List<RankingReceiver.Rank> mRank, mFilterData;
    // 排行榜adapter
    private RankingAdapter mRankingAdapter;
    // 賽道資料
    private List<ISpeedwayModel.Data> mSpeedDataList;
    // wheelDialog
    private WheelDialog mWheel;
    // 目前wheelDialog狀態
    private boolean mIsShowingSortView;
    // 賽道index
    private int mIndex = -1;
    // 整體畫面
    private View mView;
    // 地區layout
    private LinearLayout mArea_layout;
    // 排行榜layout
    private LinearLayout mRanking_layout;
    // 地區Radio group
    private SegmentedGroup mAreaGroup;
    // 賽道資料list
    private ListView mList, mAreaList;
    // 賽道資料adapter
    private AreaAdapter mAreaAdapter;
    // 賽道資料
    private List<ISpeedwayModel.Data> mAreaDataList;
    // 無資料提示、賽道名稱、返回
    private TextView mNoData_txt, mName_txt, mBack;
    // "上一頁", "下一頁"按鈕
    private ImageButton mPre_imgBtn, mNext_imgBtn;

    //endregion Params.

    public static RankingFragment newInstance()
    {
        RankingFragment fragment = new RankingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the root's layout attributes are not resolved against
        // container; the view is kept in mView because every findViewById in onActivityCreated
        // goes through it.
        mView = inflater.inflate(R.layout.fragment_ranking, null);
        return mView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // mMainActivity is a static reference and may be null here, so each advertising call in
        // this class is guarded the same way.
        if (MainActivity.mMainActivity != null)
        {
            MainActivity.mMainActivity.showAdvertising(AdvertisingActivity.LOCATION_2, null);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The order matters: views must be found before listeners and init touch them,
        // handleChangeRanking inside initRanking already changes mPre_imgBtn and mNext_imgBtn, and
        // initArea creates the empty mSpeedDataList whose size showRankingInfo reads, so with no
        // speedways yet that first call does nothing.
        findViewsArea();
        setListenersArea();
        initArea();
        findViewsRanking();
        setListenersRanking();
        initRanking();
        showRankingInfo();
    }

    /**
     * 定義各地區畫面id resource.
     */
    private void findViewsArea()
    {
        mArea_layout = (LinearLayout) mView.findViewById(R.id.rank_1);
        mAreaGroup = (SegmentedGroup) mView.findViewById(R.id.area);
        mAreaList = (ListView) mView.findViewById(R.id.area_list);
    }

    /**
     * 定義排行榜畫面id resource.
     */
    private void findViewsRanking()
    {
        mRanking_layout = (LinearLayout) mView.findViewById(R.id.rank_2);
        mName_txt = (TextView) mView.findViewById(R.id.ranking_name);
        mPre_imgBtn = (ImageButton) mView.findViewById(R.id.ranking_pre);
        mNext_imgBtn = (ImageButton) mView.findViewById(R.id.ranking_next);
        mNoData_txt = (TextView) mView.findViewById(R.id.ranking_no_data);
        mList = (ListView) mView.findViewById(R.id.ranking_list);
        mBack = (TextView) mView.findViewById(R.id.back);
    }

    /**
     * 設定各地區listener.
     */
    private void setListenersArea()
    {
        mAreaGroup.setOnCheckedChangeListener(this);
        mAreaList.setOnItemClickListener(areaListClick);
    }

    private void setListenersRanking()
    {
        mPre_imgBtn.setOnClickListener(this);
        mNext_imgBtn.setOnClickListener(this);
        mList.setOnItemClickListener(this);
        mBack.setOnClickListener(this);
    }

    private void initArea()
    {
        // Sets the segmented group's two tint colours from resources; getActivity() must be
        // non-null, which holds once the activity is created.
        mAreaGroup.setTintColor(getActivity().getResources().getColor(R.color.white), getActivity().getResources().getColor(R.color.grey));
        mAreaAdapter = new AreaAdapter(getActivity());
        mAreaList.setAdapter(mAreaAdapter);
        // Starts with an empty list so size checks in handleChangeRanking and showRankingInfo do
        // not hit null before the presenter answers.
        mSpeedDataList = new ArrayList<ISpeedwayModel.Data>();
        mAreaAdapter.setAreaData(mSpeedDataList);
    }

    private void initRanking()
    {
        // 建立過濾選項
        MainActivity.setOnFilterData(this);
        // 取得所有賽道資料
        SpeedwayPresenter mSpeedwayPresenter = new SpeedwayPresenter(getActivity(), new ISpeedwayView()
        {
            @Override
            public void onUpdateSpeedwayInfoList(List<ISpeedwayModel.Data> dataList)
            {
                // An empty reply is ignored and the previous list is kept; otherwise the last
                // entry is dropped before the list replaces mSpeedDataList, so a reply of 5
                // speedways leaves 4.
                if (dataList.size() != 0)
                {
                    // 移除最後一筆賽道
                    dataList.remove(dataList.size() - 1);
                    // 取得所有賽道資料
                    mSpeedDataList = dataList;
                    // Only refreshes the area list while area mode is shown; mIndex is not touched
                    // here and no ranking request is made.
                    if (!mIsRankingModel)
                    {
                        handleArea(new String[]{"1"});
                    }
                }
            }
        });
        mSpeedwayPresenter.load();
        // 個人資訊
        PersonalPresenter personalPresenter = new PersonalPresenter(getActivity(), new IPersonalView()
        {
            @Override
            public void onUpdatePersonal(IPersonalModel.Data personal)
            {
                // These values feed the loginid and logintime fields of both POST bodies, and
                // mBrand becomes the first brand filter after a ranking loads.
                mAccount = personal.getAccount();
                mNickName = personal.getNickName();
                mLoginTime = personal.getLoginTime();
                mBrand = personal.getBrand();
            }
        });
        personalPresenter.load();

        // The adapter gets mNickName as it stands when this line runs, so it only holds a name if
        // personalPresenter.load() has already delivered one.
        mRankingAdapter = new RankingAdapter(getActivity(), mNickName);
        mList.setAdapter(mRankingAdapter);

        // With a non-empty list the first Next moves mIndex from -1 to 0; with an empty list the
        // buttons are hidden and mIndex stays -1.
        handleChangeRanking(ChangeType.Next);
    }

    /**
     * Direction for handleChangeRanking; both directions wrap around the speedway list.
     */
    private enum ChangeType {Pre, Next}

    //region 過濾資料

    private void filterData()
    {
        // Acts as a toggle: while mIsShowingSortView is true the open wheel is dismissed and
        // dropped, otherwise a new wheel is built.
        if (mIsShowingSortView)
        {
            if (mWheel != null)
            {
                mWheel.dismiss();
                mWheel = null;
            }
        }
        else
        {
            if (mRank != null)
            {
                // The list starts with the all-car-types entry, then adds each brand of mRank once
                // in ranking order; brands A, B, A give three entries: all, A, B. Nothing opens
                // while mRank is null, i.e. before any ranking has loaded.
                List<String> dataList = new ArrayList<String>();
                dataList.add(0, "所有車種");
                for (int i = 0; i < mRank.size(); i++)
                {
                    String brand = mRank.get(i).getBrand();
                    if (dataList.indexOf(brand) == -1)
                    {
                        dataList.add(brand);
                    }
                }

                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                // The chosen entry goes to handleFilterData, so picking the first entry shows the
                // whole ranking again and a brand sends a brand request.
                mWheel = WheelDialog.newInstance(dataList);
                mWheel.setCancelable(true);
                mWheel.setOnClickWheelListener(new WheelDialog.OnClickWheelListener()
                {
                    @Override
                    public void onClickWheel(String filterType)
                    {
                        handleFilterData(filterType);
                    }
                });
                mWheel.show(ft, null);
            }
        }
    }

    /**
     * MainActivity calls this after initRanking has registered the fragment through
     * setOnFilterData.
     */
    @Override
    public void OnFilterData()
    {
        filterData();
    }

    //endregion 過濾資料

    //region 顯示排行榜資料

    private void handleFilterData(String filterType)
    {
        showFilterInfo(filterType);
    }

    @Override
    public void onClick(View v)
    {
        // Pre and Next first move mIndex, then request the ranking of the speedway now selected;
        // back only switches to area mode and keeps the loaded ranking.
        switch (v.getId())
        {
            case R.id.ranking_pre:
            {
                handleChangeRanking(ChangeType.Pre);
                showRankingInfo();
            }
            break;
            case R.id.ranking_next:
            {
                handleChangeRanking(ChangeType.Next);
                showRankingInfo();
            }
            break;
            case R.id.back:
                showAreaModel();
                break;
        }
    }

    // 處理"上一頁", "下一頁"邏輯
    private void handleChangeRanking(ChangeType changeType)
    {
        // Index logic wraps around: with 3 speedways, Next from 2 gives 0 and Pre from 0 gives 2;
        // starting at -1, Pre gives 2 and Next gives 0.
        if (mSpeedDataList == null || mSpeedDataList.size() == 0)
        {
            // 沒有上一筆、下一筆資訊
            mPre_imgBtn.setVisibility(View.INVISIBLE);
            mNext_imgBtn.setVisibility(View.INVISIBLE);
        }
        else
        {
            // 處理索引
            mPre_imgBtn.setVisibility(View.VISIBLE);
            mNext_imgBtn.setVisibility(View.VISIBLE);
            switch (changeType)
            {
                case Pre:
                {
                    if (mIndex > 0)
                    {
                        mIndex--;
                    }
                    else
                    {
                        mIndex = mSpeedDataList.size() - 1;
                    }
                }
                break;
                case Next:
                {
                    if (mIndex < mSpeedDataList.size() - 1)
                    {
                        mIndex++;
                    }
                    else
                    {
                        mIndex = 0;
                    }
                }
                break;
            }
        }
    }

    // 顯示排行榜資訊
    private void showRankingInfo()
    {
        // Requires mIndex to lie inside mSpeedDataList whenever the list is not empty; an empty
        // list makes this a no-op, with no request and no message.
        if (mSpeedDataList.size() != 0)
        {
            String name = mSpeedDataList.get(mIndex).getSpeedwayName();
            mName_txt.setText(name);
            // 連結網路
            if (!MyApplication.haveInternet())
            {
                String summary = getString(R.string.check_internet);
                String click = getString(R.string.ok);
                showMessage(null, summary, click, false);
            }
            else
            {
                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setMessage("請稍候...");
                String postValue = getRankingPostValue();
                // RETURN_RANKING_INFO tags the request so onJsonResult sends the reply to
                // handleRankingData; the progress dialog is not cancellable, so the user waits for
                // the handler to finish.
                APIHandler_Post apiHandler = new APIHandler_Post(RETURN_RANKING_INFO, progressDialog, postValue);
                // 執行需要與UI互動的callback
                apiHandler.setOnJsonResultListener(this);
                apiHandler.executeOnExecutor(APIContainer.API_GET_RANKING);
            }
        }
    }

    // API post required value
    private String getRankingPostValue()
    {
        // Builds the JSON body with loginid, logintime and mapid; accumulate on a fresh key
        // behaves like put. If anything throws, null is returned and passed to the handler as the
        // body.
        String postValue = null;
        try
        {
            String speedwayId = mSpeedDataList.get(mIndex).getSpeedwayId();
            JSONObject jsonObject = new JSONObject();
            // 帳號
            jsonObject.accumulate("loginid", mAccount);
            // 登入時間
            jsonObject.accumulate("logintime", mLoginTime);
            // 地圖 id
            jsonObject.accumulate("mapid", speedwayId);
            Log.e("RankingFragment", "loginid => " + mAccount);
            Log.e("RankingFragment", "mapid => " + speedwayId);
            postValue = jsonObject.toString();
        }
        catch (Exception e)
        {
            Log.d("InputStream", e.getLocalizedMessage());
        }
        return postValue;
    }

    // 顯示訊息
    private void showMessage(String title, String summary, String click, boolean showProgressBar)
    {
        // Each message uses a new transaction on the child fragment manager, so dialogs belong to
        // this fragment.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        MyApplication.showMessage(ft, title, summary, click, showProgressBar);
    }

    // 顯示車輛訊息
    private void showCarInfoMessage(String title, String summary, boolean showProgressBar, final int position)
    {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Two-button dialog: cancel just closes it, the second button opens the car info page for
        // the row at position.
        CancelOkDialog newFragment = CancelOkDialog.newInstance(title, summary, getString(R.string.cancel), getString(R.string.car_info));
        newFragment.setCancelable(false);
        newFragment.setOnClickOkListener(new CancelOkDialog.OnClickOkListener()
        {
            @Override
            public void onClickOk()
            {
                // 帳號
                String loginId = mFilterData.get(position).getLoginId();

                String brand = mFilterData.get(position).getBrand();
                String carType = mFilterData.get(position).getCarType();
                String carType2 = mFilterData.get(position).getCarType2();
                String name = mFilterData.get(position).getName();

                Bundle bundle = new Bundle();
                bundle.putString("loginId", loginId);
                bundle.putString("brand", brand);
                bundle.putString("carType", carType);
                bundle.putString("carType2", carType2);
                bundle.putString("name", name);
                // The current speedway id goes with the car data, so the car info page matches the
                // ranking on screen.
                bundle.putString("mapId", mSpeedDataList.get(mIndex).getSpeedwayId());

                MyApplication.intentPage(getActivity(), RankingCarInfoActivity.class, bundle, false);
            }
        });
        newFragment.show(ft, null);
    }

    //endregion 顯示排行榜資料

    //region 顯示選擇車型

    // 顯示選擇車型資訊
    private void showFilterInfo(String filter)
    {
        // Local path: the all-car-types entry with a non-empty mRank reuses the whole ranking as
        // mFilterData without a request. Any brand, or all-car-types with an empty mRank, goes to
        // the server. filter must be non-null because equals is called on it.
        if (filter.equals("所有車種") && mRank.size() > 0)
        {
            mNoData_txt.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
            mFilterData = mRank;
            mRankingAdapter.setRankingData(mFilterData);
            mList.setAdapter(mRankingAdapter);
            mRankingAdapter.notifyDataSetChanged();
        }
        else
        {
            if (!MyApplication.haveInternet())
            {
                String summary = getString(R.string.check_internet);
                String click = getString(R.string.ok);
                showMessage(null, summary, click, false);
            }
            else
            {
                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setMessage("請稍候...");
                // Kept so the no-data text in handleRankingBrandData can name the brand that
                // returned no rows.
                mFilterBrand = filter;
                String postValue = getRankingBrandValue(filter);
                APIHandler_Post apiHandler = new APIHandler_Post(RETURN_RANKING_BRAND, progressDialog, postValue);
                // 執行需要與UI互動的callback
                apiHandler.setOnJsonResultListener(this);
                apiHandler.executeOnExecutor(APIContainer.API_RANKING_CARTYPE_DATA);
            }
            // The advertising call takes the filter value and runs on every server path, even when
            // offline.
            if (MainActivity.mMainActivity != null)
            {
                MainActivity.mMainActivity.showAdvertising(AdvertisingActivity.LOCATION_3, filter);
            }
        }
    }

    // API post required value
    private String getRankingBrandValue(String brand)
    {
        // Same body as getRankingPostValue plus a brand field; on failure null is returned.
        String postValue = null;
        try
        {
            String speedwayId = mSpeedDataList.get(mIndex).getSpeedwayId();
            JSONObject jsonObject = new JSONObject();
            // 帳號
            jsonObject.accumulate("loginid", mAccount);
            // 登入時間
            jsonObject.accumulate("logintime", mLoginTime);
            // 地圖 id
            jsonObject.accumulate("mapid", speedwayId);
            // 車廠
            jsonObject.accumulate("brand", brand);
            postValue = jsonObject.toString();
        }
        catch (Exception e)
        {
            Log.d("InputStream", e.getLocalizedMessage());
        }
        return postValue;
    }

    // 顯示網路錯誤訊息
    private void showInternetErrorMessage()
    {
        String summary = getString(R.string.internet_error);
        String click = getString(R.string.ok);
        showMessage(null, summary, click, false);
    }

    //endregion 顯示選擇車型

    //region 處理返回資料

    // 接收返回資料
    @Override
    public void onJsonResult(int returnType, String result)
    {
        // 回傳json異常
        if (null == result || "".equals(result))
        {
            // A null or empty body counts as a network failure whatever the return type, and the
            // shown rows stay unchanged.
            showInternetErrorMessage();
        }
        else
        {
            // A return type other than the two constants is ignored.
            switch (returnType)
            {
                case RETURN_RANKING_INFO:
                {
                    handleRankingReslut(result, RETURN_RANKING_INFO);
                }
                break;
                case RETURN_RANKING_BRAND:
                {
                    handleRankingReslut(result, RETURN_RANKING_BRAND);
                }
                break;
            }
        }
    }

    /**
     * Both reply types share this parser; Gson throws if the body is not valid JSON for
     * RankingReceiver.
     */
    private void handleRankingReslut(String result, int type)
    {
        Log.e("Ranking", "result => " + result);

        Gson gson = new Gson();
        RankingReceiver rankingReceiver = gson.fromJson(result, RankingReceiver.class);
        String code = rankingReceiver.getCode();
        // Only the success code reaches the data handlers; any other code is turned into a message
        // by APIContainer.getErrorMessage and the list is left as it was.
        if (APIContainer.API_RESULT_SUCCESS.equals(code))
        {
            if (type == RETURN_RANKING_INFO)
            {
                handleRankingData(rankingReceiver, type);
            }
            else if (type == RETURN_RANKING_BRAND)
            {
                handleRankingBrandData(rankingReceiver, type);
            }
        }
        else
        {
            String summary = APIContainer.getErrorMessage(getActivity(), code);
            String click = getString(R.string.ok);
            showMessage(null, summary, click, false);
        }
    }

    private void handleRankingData(RankingReceiver rankingReceiver, int type)
    {
        // mRank is replaced by the new list. When empty, the no-data view is shown but its text is
        // not set here, so it keeps whatever was written earlier.
        mRank = rankingReceiver.getRankList();
        if (mRank.size() == 0)
        {
            mNoData_txt.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        }
        else
        {
            mNoData_txt.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
            // 設定名次
            setRanking(type);
            mRankingAdapter.setRankingData(mRank);
            mList.setAdapter(mRankingAdapter);
            mRankingAdapter.notifyDataSetChanged();
            // 處理過濾資料
            handleFilterData(mBrand);
        }
    }

    private void handleRankingBrandData(RankingReceiver rankingReceiver, int type)
    {
        // mFilterData is replaced by the brand reply, which is the list item clicks and the car
        // info page read from.
        mFilterData = rankingReceiver.getRankList();
        if (mFilterData.size() == 0)
        {
            mNoData_txt.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
            // The message is the stored brand followed by the factory word and the no-data string.
            mNoData_txt.setText(mFilterBrand + "車廠" + getString(R.string.no_data));
        }
        else
        {
            mNoData_txt.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
            // 設定名次
            setRanking(type);
            // getRankList returns the same list object stored in mFilterData, so the numbering
            // from setRanking is what the adapter shows.
            mRankingAdapter.setRankingData(rankingReceiver.getRankList());
            mList.setAdapter(mRankingAdapter);
            mRankingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Overwrites each row's laps with its 1-based position in the list, so three rows show 1, 2
     * and 3 whatever the server sent in laps.
     */
    private void setRanking(int type)
    {
        if (type == RETURN_RANKING_INFO)
        {
            if (mRank != null)
            {
                for (int i = 0; i < mRank.size(); i++)
                {
                    mRank.get(i).setLaps(i + 1);
                }
            }
        }
        else if (type == RETURN_RANKING_BRAND)
        {
            if (mFilterData != null)
            {
                for (int i = 0; i < mFilterData.size(); i++)
                {
                    mFilterData.get(i).setLaps(i + 1);
                }
            }
        }
    }

    // 顯示車輛資訊
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position indexes mFilterData, the list the brand filter last set.
        showCarInfo(position);
    }

    // 顯示車輛資訊
    private void showCarInfo(int position)
    {
        // Builds the dialog text from name, brand and car type, one per line.
        String name = mFilterData.get(position).getName();
        String brand = mFilterData.get(position).getBrand();
        String carType1 = mFilterData.get(position).getCarType();
        String carType2 = mFilterData.get(position).getCarType2();

        String title = getString(R.string.ranking_car_info_title);
        String summary = getString(R.string.personal_name) + ":" + name + "\n" +                          // 名子
                getString(R.string.personal_brand) + ":" + brand + "\n" +                   // 車廠
                getString(R.string.personal_cartype_1) + ":" + carType1;                    // 車型1
        // The second car type line is added only when carType2 is neither empty nor "0".
        if (!("".equals(carType2)) && !("0".equals(carType2)))
        {
            summary += "\n" + getString(R.string.personal_cartype_2) + ":" + carType2;      // 車型2
        }

        // When readAppVersion is true the dialog offers the car info page; otherwise a plain
        // message with a close button is shown.
        if (MyApplication.readAppVersion())
        {
            showCarInfoMessage(title, summary, false, position);
        }
        else
        {
            String click = getString(R.string.close);
            showMessage(title, summary, click, false);
        }

        // Each row tap also asks MainActivity for the LOCATION_4 advertisement.
        if (MainActivity.mMainActivity != null)
        {
            MainActivity.mMainActivity.showAdvertising(AdvertisingActivity.LOCATION_4, null);
        }
    }

    //endregion 處理返回資料

    //region 地區排行榜

    // 地區sort
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Maps each segment to the first characters of speedway ids it shows, e.g. area_2 matches
        // ids starting with 2 or 3; an unknown id changes nothing.
        switch (checkedId)
        {
            case R.id.area_1:
            {
                handleArea(new String[]{"1"});
            }
            break;
            case R.id.area_2:
            {
                handleArea(new String[]{"2", "3"});
            }
            break;
            case R.id.area_3:
            {
                handleArea(new String[]{"4"});
            }
            break;
            case R.id.area_4:
            {
                handleArea(new String[]{"5", "6"});
            }
            break;
            case R.id.area_5:
            {
                handleArea(new String[]{"7", "8"});
            }
            break;
        }
    }

    // 根據Id 分類地區
    private void handleArea(String[] areaList)
    {
        // The list is created once and then cleared and refilled on each call; every speedway id
        // must be non-empty, as substring(0, 1) is taken from it.
        if (mAreaDataList == null)
        {
            mAreaDataList = new ArrayList<ISpeedwayModel.Data>();
        }
        mAreaDataList.clear();
        for (int i = 0; i < mSpeedDataList.size(); i++)
        {
            for (int j = 0; j < areaList.length; j++)
            {
                // With ids 21, 35 and 41 and keys {2, 3}, the first two are kept; since the keys
                // in each shown array differ, a speedway is added at most once.
                if (mSpeedDataList.get(i).getSpeedwayId().substring(0, 1).equals(areaList[j]))
                {
                    mAreaDataList.add(mSpeedDataList.get(i));
                }
            }
        }
        mAreaAdapter.setAreaData(mAreaDataList);
    }

    // 地區list click
    private AdapterView.OnItemClickListener areaListClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // position indexes mAreaDataList, the filtered list, so it is turned into an id and
            // then looked up in the full list.
            String speedwayId = mAreaDataList.get(position).getSpeedwayId();
            showRankingModel(speedwayId);
        }
    };

    private void showRankingModel(String speedwayId)
    {
        // Linear search for the id in mSpeedDataList; if it is not found, mIndex keeps its
        // previous value.
        for (int i = 0; i < mSpeedDataList.size(); i++)
        {
            if (mSpeedDataList.get(i).getSpeedwayId().equals(speedwayId))
            {
                mIndex = i;
                break;
            }
        }
        // Setting the flag also stops later speedway loads from refreshing the area list while the
        // ranking is visible.
        mIsRankingModel = true;
        mRanking_layout.setVisibility(View.VISIBLE);
        mArea_layout.setVisibility(View.GONE);
        showRankingInfo();
    }

    private void showAreaModel()
    {
        // Only the flag and visibility change; the area list and the loaded ranking stay as they
        // were.
        mIsRankingModel = false;
        mRanking_layout.setVisibility(View.GONE);
        mArea_layout.setVisibility(View.VISIBLE);
    }

    //endregion 地區排行榜

}
