/*
 * Binds a list of ranking entries to list-view rows, inflating one item_ranking row per entry and
 * reusing rows through a holder kept in each row's tag. After getView fills a row's text it calls
 * handleRankRule to colour the row. The user's own row, matched by the nickname given at
 * construction, and rows in the first five list positions each get their own colours. The list
 * starts empty, setRankingData replaces it wholesale, and destroy drops both the list and the
 * context reference.
 */
package com.soldanix.itracktouge.view.ranking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge_car.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class RankingAdapter extends BaseAdapter {

    /**
     * Entries in display order; an entry's index in this list plus one is the rank used for
     * colouring.
     */
    private List<RankingReceiver.Rank> mRankList;
    private LayoutInflater mLayoutInflater;
    private Context   mContext;
    private final int LAYOUT_RESOURCE = R.layout.item_ranking;
    /**
     * Compared, ignoring case, against each entry's name to find the user's own row.
     */
    private String mNickName;

    public RankingAdapter(Context context,String nickName) {
        mRankList = new ArrayList<RankingReceiver.Rank>();
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mNickName = nickName;
    }

    /**
     * Stores the caller's list itself, not a copy, and does not call notifyDataSetChanged, so the
     * caller triggers the redraw.
     */
    public void setRankingData(List<RankingReceiver.Rank> rankList) {
        mRankList = rankList ;
    }

    /**
     * Clearing in place also empties the list the caller passed to setRankingData. The context is
     * released only when that same instance is passed in.
     */
    public void destroy(Context context) {
        if( mContext == context ) mContext = null ;
        if( mRankList != null ) {
            mRankList.clear();
            mRankList = null ;
        }
    }
    
    @Override
    public int getCount() {
        return mRankList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHandler viewholder ;
        // Child views are inflated and looked up only for a fresh row; a recycled row already
        // carries its holder in the tag.
        if( convertView == null ) {
            convertView = mLayoutInflater.inflate(LAYOUT_RESOURCE, parent, false);
            viewholder = new ViewHandler();
            viewholder.mBox_layout    = (LinearLayout) convertView.findViewById(R.id.item_ranking_box);
            viewholder.mRank_txt      = (TextView) convertView.findViewById(R.id.item_ranking_rank);
            viewholder.mName_txt      = (TextView) convertView.findViewById(R.id.item_ranking_name);
            viewholder.mVehicles_txt  = (TextView) convertView.findViewById(R.id.item_ranking_vehicles);
            viewholder.mBestTime_txt  = (TextView) convertView.findViewById(R.id.item_ranking_best_time);
            viewholder.mInfo          = (ImageView) convertView.findViewById(R.id.info);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHandler) convertView.getTag();
        }
        // The rank column shows the entry's getLaps value with a trailing period, so "3" becomes
        // "3.".
        String rank         = mRankList.get(position).getLaps();
        String name         = mRankList.get(position).getName();
        String vehicles     = mRankList.get(position).getBrand();
        String bestTime     = mRankList.get(position).getTime();
        
        viewholder.mRank_txt.setText(rank+".");
        viewholder.mName_txt.setText(name);
        viewholder.mVehicles_txt.setText(vehicles);
        viewholder.mBestTime_txt.setText(bestTime);
        
        // position + 1 turns the zero-based index into a rank: position 0 is rank 1, and position
        // 4 is rank 5, the last rank coloured yellow.
        handleRankRule(mRankList.get(position),mNickName,viewholder,position+1);
        
        // 進階版的車資料資訊
        if( MyApplication.readAppVersion() ) {
            viewholder.mInfo.setVisibility(mRankList.get(position).hasCarInfo() ? View.VISIBLE : View.INVISIBLE);
        }
        
        return convertView;
    }

    // 排行上前五名,或使用者自己，特別註記
    @SuppressLint("ResourceAsColor")
    private void handleRankRule(RankingReceiver.Rank rank,String userName,ViewHandler viewholder,int intRank) {
        // Every branch sets the background and all four text colours, so a recycled row keeps
        // nothing of the entry it showed before. The name match is tested first, so the user's row
        // is black with white text even inside the top five. Other top-five rows are yellow and
        // the rest grey, both on a transparent background. An entry whose name is null never
        // matches, because equalsIgnoreCase returns false for null.
        int  transparent = Color.parseColor("#00000000");
        int  balck       = Color.parseColor("#000000");
        int  white       = Color.parseColor("#FFFFFF");
        int  yellow      = Color.parseColor("#F5D91B");
        int  grey        = Color.parseColor("#CCCCCC");
        String strName   = rank.getName();
        
        if( userName.equalsIgnoreCase(strName) ) {
            viewholder.mBox_layout.setBackgroundColor(balck);
            viewholder.mRank_txt.setTextColor(white);
            viewholder.mName_txt.setTextColor(white);
            viewholder.mVehicles_txt.setTextColor(white);
            viewholder.mBestTime_txt.setTextColor(white);

        } else if( intRank <= 5 ) {
            viewholder.mBox_layout.setBackgroundColor(transparent);
            viewholder.mRank_txt.setTextColor(yellow);
            viewholder.mName_txt.setTextColor(yellow);
            viewholder.mVehicles_txt.setTextColor(yellow);
            viewholder.mBestTime_txt.setTextColor(yellow);

        } else {
            viewholder.mBox_layout.setBackgroundColor(transparent);
            viewholder.mRank_txt.setTextColor(grey);
            viewholder.mName_txt.setTextColor(grey);
            viewholder.mVehicles_txt.setTextColor(grey);
            viewholder.mBestTime_txt.setTextColor(grey);
        }
    }
    
/**
 * Holds a row's child views so getView does not repeat the findViewById lookups on recycled rows.
 */
class ViewHandler {
    LinearLayout mBox_layout ;
    TextView mRank_txt ;
    TextView mName_txt ;
    TextView mVehicles_txt ;
    TextView mBestTime_txt ;
    ImageView mInfo ;
}
}
