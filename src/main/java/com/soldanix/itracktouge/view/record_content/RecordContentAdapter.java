/*
 * Binds one ListView row per lap, showing the lap number, lap time and extra time, with a
 * different background for the fastest lap. setRecordContentData must supply both the lap list and
 * the section records before the list is drawn. For each row, getView looks up section 1 to 3 with
 * getSectionTime and turns those cumulative times into per-section splits. It keeps the previous
 * value in mBforeTiem. destroy empties the lap list it was given.
 */
package com.soldanix.itracktouge.view.record_content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.itracktouge.record_for_laps.IRecordForLapsModel;
import com.soldanix.itracktouge.section_report.ISectionReportModel;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge_car.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecordContentAdapter extends BaseAdapter {
    private final int LAYOUT_RESOURCE = R.layout.item_record_content;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference, not copied, so destroy clears the caller's list too.
     */
    private ArrayList<IRecordForLapsModel.Data> mRecordForLapsList;
    private List<ISectionReportModel.RecordLpasSectionData> mRecordLapsSectionDatas;
    /**
     * Cumulative time at the end of the last shown section, used as the base for the next split.
     */
    private long mBforeTiem;

    public RecordContentAdapter(Context context){
        super();
        mLayoutInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setRecordContentData(ArrayList<IRecordForLapsModel.Data> data, List<ISectionReportModel.RecordLpasSectionData> sections){
        mRecordForLapsList = data;
        mRecordLapsSectionDatas = sections;
    }

    /**
     * Only the lap list is cleared; the section list stays referenced. getCount reads the list
     * directly, so new data must be set before the next draw.
     */
    public void destroy(){
        if (mRecordForLapsList != null){
            mRecordForLapsList.clear();
            mRecordForLapsList = null;
        }
    }

    @Override
    public int getCount() {
        return mRecordForLapsList.size();
    }

    @Override
    public Object getItem(int i) {
        return mRecordForLapsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHandler viewHandler = null;

        // A recycled row keeps its holder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (view == null){
            view = mLayoutInflater.inflate(LAYOUT_RESOURCE, viewGroup, false);
            viewHandler = new ViewHandler();
            viewHandler.mBox_layout = view.findViewById(R.id.item_record_content_box);
            viewHandler.mLabs_txt = view.findViewById(R.id.item_record_content_laps);
            viewHandler.mTime_txt = view.findViewById(R.id.item_record_content_time);
            viewHandler.mExtraTime_txt = view.findViewById(R.id.item_record_content_extra_time);
            viewHandler.mSection1_txt = view.findViewById(R.id.section_1);
            viewHandler.mSection2_txt = view.findViewById(R.id.section_2);
            viewHandler.mSection3_txt = view.findViewById(R.id.section_3);
            viewHandler.mSection4_txt = view.findViewById(R.id.section_4);
            view.setTag(viewHandler);
        }else{
            viewHandler = (ViewHandler) view.getTag();
        }

        String laps = mRecordForLapsList.get(i).getLaps();
        String time = mRecordForLapsList.get(i).getTime();
        String extraTime = mRecordForLapsList.get(i).getExtraTime();
        boolean isFastest = mRecordForLapsList.get(i).isFastest();

        viewHandler.mLabs_txt.setText(laps);
        viewHandler.mTime_txt.setText(time);
        viewHandler.mExtraTime_txt.setText(extraTime);

        if (isFastest) viewHandler.mBox_layout.setBackgroundResource(R.drawable.record_content_bg_comtent_best);
        else viewHandler.mBox_layout.setBackgroundResource(R.drawable.record_content_bg_comtent_normal);

        // Each lookup gives -1 when the lap has no record for that section; section 4 is never
        // looked up.
        long section1 = getSectionTime(mRecordForLapsList.get(i).getId(), 1);
        long section2 = getSectionTime(mRecordForLapsList.get(i).getId(), 2);
        long section3 = getSectionTime(mRecordForLapsList.get(i).getId(), 3);
        List<TextView> sections = new ArrayList<>();
        sections.add(viewHandler.mSection1_txt);
        sections.add(viewHandler.mSection2_txt);
        sections.add(viewHandler.mSection3_txt);
        sections.add(viewHandler.mSection4_txt);

        // Hide all four first, because a recycled view may still show splits from another lap.
        for (int counter = 0; counter < sections.size(); ++counter){
            sections.get(counter).setVisibility(View.GONE);
        }

        // Splits appear only when section 1 exists; otherwise every section view stays hidden.
        if (section1 != -1){
            // Must restart at zero for every row, since the field outlives this call.
            mBforeTiem = 0;
            long totalTime = 0;
            try{
                // The lap time string is parsed to get the remainder after the last section. If
                // parsing fails, totalTime stays 0 and the stack trace is printed.
                SimpleDateFormat f = new SimpleDateFormat("mm:ss.S");
                totalTime = f.parse(time).getTime();
            }catch (Exception e){
                e.printStackTrace();
            }
            // A missing section 2 or 3 (-1) stays in the list and so takes the remaining-time
            // branch.
            List<Long> ts = new ArrayList<>();
            ts.add(section1);
            ts.add(section2);
            ts.add(section3);
            if (section3 != -1) ts.add((long) -1); //區間4 則為總時間

            // Example with sections 20000, 45000 and 60000 ms: the rows show 20000, then
            // 45000-20000=25000, then 60000-45000=15000, and the fourth row shows totalTime minus
            // 60000.
            for (int counter = 0; counter < ts.size(); ++counter){
                sections.get(counter).setVisibility(View.VISIBLE);

                // A stored time of 0 means the section was not recorded: a no-record label is
                // shown and mBforeTiem is left unchanged.
                if (ts.get(counter) == 0){
                    String text;

                    // Only the first row carries the label word; the third row gets four leading
                    // spaces and the others get one.
                    if (counter == 0) text = "區間 (" + (counter + 1) + ")" + "無紀錄";
                    else if (counter == 2) text = "    (" + (counter + 1) + ")" + "無紀錄";
                    else text = " (" + (counter + 1) + ")" + "無紀錄";

                    sections.get(counter).setText(text);
                }else if (ts.get(counter) == -1){
                    String text;

                    if (counter == 0) text = "區間 (" + (counter + 1) + ")" + MyApplication.getFormatTime("mm:ss.SSS", totalTime - mBforeTiem);
                    else if (counter == 2) text = "    (" + (counter + 1) + ")" + MyApplication.getFormatTime("mm:ss.SSS", totalTime - mBforeTiem);
                    else text = " (" + (counter + 1) + ")" + MyApplication.getFormatTime("mm:ss.SSS", totalTime - mBforeTiem);

                    sections.get(counter).setText(text);
                }else{
                    String text;

                    if (counter == 0) text = "區間 (" + (counter + 1) + ")" + MyApplication.getFormatTime("mm:ss.SSS", ts.get(counter) - mBforeTiem);
                    else if (counter == 2) text = "    (" + (counter + 1) + ")" + MyApplication.getFormatTime("mm:ss.SSS", ts.get(counter) - mBforeTiem);
                    else text =" (" + (counter + 1) + ")" + MyApplication.getFormatTime("mm:ss.SSS", ts.get(counter) - mBforeTiem);

                    sections.get(counter).setText(text);

                    // Only real split values move the base forward; 0 and -1 entries do not.
                    mBforeTiem = ts.get(counter);
                }
            }
        }

        return view;
    }

    /**
     * Linear scan over all section rows. It returns the time of the first row whose lap id and
     * section number both match, or -1 if none does.
     */
    private long getSectionTime(int id, int section){
        for(int counter = 0; counter < mRecordLapsSectionDatas.size(); ++counter){
            int dbId = mRecordLapsSectionDatas.get(counter).getRecordForLapsId();
            if (id == dbId) {
                int dbSection = mRecordLapsSectionDatas.get(counter).getSection();
                if (section == dbSection) {
                    return mRecordLapsSectionDatas.get(counter).getTime();
                }
            }
        }

        return -1;
    }

    class ViewHandler{
        LinearLayout mBox_layout;
        TextView mLabs_txt;
        TextView mTime_txt;
        TextView mExtraTime_txt;
        TextView mSection1_txt, mSection2_txt, mSection3_txt, mSection4_txt;
    }
}
