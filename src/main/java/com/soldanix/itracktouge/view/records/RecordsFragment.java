/*
 * Shows the user's saved records in a list and lets the user open or delete one. On each resume,
 * init loads the personal data and takes the account from it; only then does it start a
 * RecordPresenter load, whose onUpdateRecordList callback fills the adapter. A tap opens the
 * record detail screen with the record's id, brand and car types. A long press asks for
 * confirmation, then deletes through the presenter and reloads. onPause tears down the presenter
 * and the list, so each resume builds them again.
 */
package com.soldanix.itracktouge.view.records;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanix.itracktouge.personal.IPersonalModel;
import com.soldanix.itracktouge.personal.IPersonalView;
import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.records.IRecordModel;
import com.soldanix.itracktouge.records.IRecordView;
import com.soldanix.itracktouge.records.RecordPresenter;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.view.advertising.AdvertisingActivity;
import com.soldanix.itracktouge.view.record_content.RecordContentActivity;
import com.soldanix.itracktouge.widget.CancelOkDialog;
import com.soldanix.itracktouge_car.R;

import java.util.ArrayList;

public class RecordsFragment extends Fragment implements IRecordView, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    private View mView;
    private ListView mList;
    private TextView mNoData_txt;
    private RecordPresenter mRecordPresenter;
    private RecordsAdapter mRecordsAdapter;
    private ArrayList<IRecordModel.Data> mRecordList;
    private String mAccount;

    public static RecordsFragment newInstance(){
        RecordsFragment fragment = new RecordsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView =  inflater.inflate(R.layout.fragment_records, null);
        return mView;
    }

    /**
     * Views are found here because findViews reads mView, which onCreateView has already set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume because onPause discards the presenter and the list.
        init();

        if (MainActivity.mMainActivity != null) {
            MainActivity.mMainActivity.showAdvertising(AdvertisingActivity.LOCATION_9, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRecordPresenter != null) {
            mRecordPresenter.destroy(getActivity());
            mRecordPresenter = null;
        }

        // mRecordList is the same object the adapter holds, so clearing it also empties the
        // adapter's rows.
        if (mRecordList != null) {
            mRecordList.clear();
            mRecordList = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's list; the adapter exists only once a non-empty result has
        // arrived.
        if (mRecordsAdapter != null){
            mRecordsAdapter.destroy();
            mRecordsAdapter = null;
        }
    }

    private void findViews(){
        mList = mView.findViewById(R.id.records_list);
        mNoData_txt = mView.findViewById(R.id.records_no_data);
    }

    private void setListeners(){
        mList.setOnItemClickListener(this);
        mList.setOnItemLongClickListener(this);
    }

    private void init(){
        // The record load needs the account, so it starts inside this callback rather than right
        // after load().
        new PersonalPresenter(getActivity(), new IPersonalView() {
            @Override
            public void onUpdatePersonal(IPersonalModel.Data personalData) {
                mAccount = personalData.getAccount();
                loadRecord();
            }
        }).load();
    }

    private void loadRecord(){
        // A new presenter replaces the field each time, including after a delete.
        mRecordPresenter = new RecordPresenter(getActivity(), this);
        mRecordPresenter.load(mAccount);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes mRecordList directly, so the list must still match what the adapter
        // shows.
        int recordId = mRecordList.get(i).getId();
        String brand = mRecordList.get(i).getBrand();
        String carType1 = mRecordList.get(i).getCarType1();
        String carType2 = mRecordList.get(i).getCarType2();

        gotoRecordContent(recordId, brand, carType1, carType2);
    }

    private void gotoRecordContent(int recordID, String brand, String carType1, String carType2){
        Bundle bundle = new Bundle();
        bundle.putInt("recordId", recordID);
        bundle.putString("brand", brand);
        bundle.putString("carType1", carType1);
        bundle.putString("carType2", carType2);
        MyApplication.intentPage(getActivity(), RecordContentActivity.class, bundle, false);
    }

    @Override
    public void onUpdateRecordList(ArrayList<IRecordModel.Data> data) {
        // A null result changes nothing. An empty one shows the no-data text and hides the list,
        // but leaves mRecordList and the adapter as they were.
        if (data != null){
            if (data.size() == 0) {
                mNoData_txt.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
            }else{
                mNoData_txt.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                mRecordList = data;
                updateData();
            }
        }
    }

    @Override
    public void onUpdateRecord(IRecordModel.Data data) {

    }

    private void updateData(){
        // The adapter is created once and reused; each update points it at the new list and
        // attaches it again.
        if (mRecordsAdapter == null){
            mRecordsAdapter = new RecordsAdapter(getActivity());
        }

        mRecordsAdapter.setRecordsData(mRecordList);

        mList.setAdapter(mRecordsAdapter);

        mRecordsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Returning true consumes the long press, so no item click follows it.
        showMessage(i);
        return true;
    }

    private void showMessage(int i){
        String message = getString(R.string.records_delete_message);
        String cancel = getString(R.string.cancel);
        String ok = getString(R.string.ok);

        // The dialog goes through the child fragment manager and cannot be dismissed with back or
        // an outside tap.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        CancelOkDialog cDialog = CancelOkDialog.newInstance(null, message, cancel, ok);
        cDialog.setCancelable(false);
        cDialog.show(ft, null);
        // The listener is attached after show(); the position captured here is used when OK is
        // pressed.
        cDialog.setOnClickOkListener(new CancelOkDialog.OnClickOkListener() {
            @Override
            public void onClickOk() {
                deleteRecord(i);
            }
        });
    }

    private void deleteRecord(int position){
        // The delete goes through the current presenter; loadRecord then builds a fresh one and
        // fetches the list again so the removed row disappears.
        int id = mRecordList.get(position).getId();
        mRecordPresenter.delete(id);
        loadRecord();
    }
}
