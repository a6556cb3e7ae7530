/*
 * Lists red-packet records, or a single placeholder row carrying emptyMsg when the data list is
 * empty. getCount reports 1 for an empty list so getView is still called once, and getView then
 * switches to the no-data layout. setData swaps in a new list and refreshes. setEmptyMsg only
 * changes the text used the next time the placeholder is drawn.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.caldavo.RedPacket;
import com.lantebex.app.helper.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** 赏金记录适配器
 *
 */
public class RedPacketListAdapter extends BaseAdapter {
    private List<RedPacket> data ;
    private String emptyMsg;    //空数据时显示的语言

    /**
     * Puts the hour and minute on the first line and the date on the second; parseTime is its only
     * user.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm \n yyyy-MM-dd ");

    private Context context;

    public RedPacketListAdapter(Context context, List<RedPacket> data, String emptyMsg) {
        super();
        this.data = data;
        this.emptyMsg = emptyMsg;
        this.context = context;
    }

    @Override
    public int getCount() {
        // An empty list still yields one row so the placeholder can appear; with three records the
        // count is 3.
        return data.size() == 0 ? 1 : data.size();
    }

    @Override
    public Object getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * A null list is ignored, keeping the current data and skipping the refresh.
     */
    public void setData(List<RedPacket> data) {
        if (data!=null) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    public void setEmptyMsg(String emptyMsg){
        // Values that StringUtils.isEmpty reports as empty are ignored. No refresh is triggered,
        // so new text appears only when the list next redraws.
        if (StringUtils.isEmpty(emptyMsg)==false) {
            this.emptyMsg=emptyMsg;
        }
    }

    private String parseTime(String time){
        // create_time is a count of seconds; multiplying by 1000 gives the milliseconds Date
        // expects, so "60" becomes 60000 ms.
        long  t= Long.parseLong(time);
        return sdf.format(new Date(t*1000));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2){
    ViewHolder viewHolder = null;
        if (data.size() > 0) {
            // The placeholder view is never tagged, so a recycled placeholder is not mistaken for
            // a record row and a fresh record layout is inflated instead.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(context, R.layout.redpackets_record_item, null);
                viewHolder = new ViewHolder();
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.detail = (TextView) convertView.findViewById(R.id.detail);
                viewHolder.money = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            RedPacket redPacket = data.get(position);
            viewHolder.time.setText(parseTime(redPacket.getCreate_time()));
            viewHolder.detail.setText(redPacket.getTypeName());
            // Appends 元 to the sum exactly as the record returns it, with no number formatting.
            viewHolder.money.setText(redPacket.getSum()+"元");
        } else {
            convertView = View.inflate(context, R.layout.layout_red_packet_no_data, null);
            TextView tv_no_data = (TextView) convertView.findViewById(R.id.tv_no_data);
            tv_no_data.setText(emptyMsg);
        }
    return convertView;
    }
    class ViewHolder{
        TextView time;
        TextView detail;
        TextView money;
    }
}
