/*
 * Feeds a ListView with the user's tickets, one row per entry, showing each ticket's category
 * text, creation time and status. Rows reuse their views through a ViewHolder stored as the view's
 * tag. setDatas swaps the list and refreshes the ListView in a single step.
 */
package com.dalnovo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnovo.model.ReqMyTicketModle;
import com.dalnovo.tool.ResUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class TicketAdapter extends BaseAdapter{

	private LayoutInflater inflate;
	private Context activity;
	private List<ReqMyTicketModle.DataBean.ListBean> datas;

	public List<ReqMyTicketModle.DataBean.ListBean> getDatas() {
		return datas;
	}

	public void setDatas(List<ReqMyTicketModle.DataBean.ListBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	public TicketAdapter(Activity activity,List<ReqMyTicketModle.DataBean.ListBean> datas){
		this.activity = activity;
		inflate = LayoutInflater.from(activity);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated and tagged with an empty holder, while a recycled row brings back
		// the holder made when it was first inflated.
		if(convertView == null){
			convertView = inflate.inflate(ResUtil.getLayoutId(activity, "item_lv_ticket"), null);
			vh = new ViewHolder();
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		vh.tv_ticket = (TextView)convertView.findViewById(ResUtil.getId(activity, "tv_ticket"));
		vh.tv_time = (TextView)convertView.findViewById(ResUtil.getId(activity, "tv_time"));
		vh.tv_dealResult = (TextView)convertView.findViewById(ResUtil.getId(activity, "tv_dealResult"));
		vh.view = convertView.findViewById(ResUtil.getId(activity, "view"));
		vh.tv_ticket.setText(datas.get(position).getQuest_class_lv2_text());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String createTime = datas.get(position).getCreate_time();
		// create_time holds seconds since the epoch and is multiplied by 1000 to give the
		// milliseconds that SimpleDateFormat expects; for example, "1500000000" becomes
		// 1500000000000. A null or non-numeric value throws NumberFormatException, and the text
		// uses the device's default time zone.
		String timeString = format.format(Long.parseLong(createTime)*1000);
		vh.tv_time.setText(timeString);
		vh.tv_dealResult.setText(datas.get(position).getStatus_text());
		// The last row hides its divider view and all other rows show it. The visibility is set on
		// every call because views are recycled.
		if(position == datas.size()-1){
			vh.view.setVisibility(View.GONE);
		}else{
			vh.view.setVisibility(View.VISIBLE);
		}
		// Statuses "0", "1" and "2" each pick their own color. Any other value leaves the text
		// color as it was, and a null status throws.
		if(datas.get(position).getStatus().equals("0")){
			//未受理
			vh.tv_dealResult.setTextColor(activity.getResources().getColor(ResUtil.getColorId(activity, "colorNotDeal")));
		}else if(datas.get(position).getStatus().equals("1")){
			//处理中
			vh.tv_dealResult.setTextColor(activity.getResources().getColor(ResUtil.getColorId(activity, "colorIsDealing")));
		}else if(datas.get(position).getStatus().equals("2")){
			vh.tv_dealResult.setTextColor(activity.getResources().getColor(ResUtil.getColorId(activity, "colorFinish")));
		}
		return convertView;
	}

	class ViewHolder{
		TextView tv_ticket;
		TextView tv_time;
		TextView tv_dealResult;
		View view;
		@Override
		public String toString() {
			return "ViewHolder [tv_ticket=" + tv_ticket + ", tv_time=" + tv_time + ", tv_dealResult=" + tv_dealResult
					 + "]";
		}
	}

}
