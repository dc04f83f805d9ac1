/*
 * Shows a ticket's image entries as thumbnails loaded with Glide. An entry that does not look like
 * a URI or file path, such as the TYPE_FLAG placeholder, is drawn as the add-image icon with its
 * delete button hidden. Taps on the image or on the delete icon report the entry string to the
 * OnItemClickLitener while clicks are enabled. addData and removeData change the shared list in
 * place and refresh the view.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalnovo.tool.ResUtil;

import java.util.List;

public class TicketImgRecyclerAdapter extends RecyclerView.Adapter<TicketImgRecyclerAdapter.ViewHolder>{

	private LayoutInflater inflate;

	private Context c;
	private List<String> data;
	private OnItemClickLitener listener;

	/**
	 * Only turns the delete icon on; placeholder rows hide it regardless.
	 */
	private boolean showDelImg;

	private boolean isClickable = true;


	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
        notifyDataSetChanged();
	}

	public TicketImgRecyclerAdapter(Context c, List<String> data, boolean showDel) {
		this.c = c;
		inflate = LayoutInflater.from(c);
		this.data = data;
		this.showDelImg = showDel;
	}
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView=inflate.inflate(ResUtil.getLayoutId(c,"item_rv_ticket_img"), null);
		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
	 	String imgUrl = data.get(position);

		// The click listeners are created once per holder, so they read the current entry from
		// this field rather than from the position.
		viewHolder.uri = imgUrl;

		if (showDelImg){
			viewHolder.delImg.setVisibility(View.VISIBLE);
		}
		// entries that are not an image path show the add-image button
		if (!imgUrl.contains("content://")
				&&!imgUrl.contains("http://")
				&&!imgUrl.contains("https://")
				&&!imgUrl.contains("file://")
				&&!imgUrl.contains("/storage")
				&&!imgUrl.startsWith("/")) {
			viewHolder.delImg.setVisibility(View.GONE);
			Glide.with(c).load(ResUtil.getDrawableId(c,"icon_add_img"))
					.fitCenter().into(viewHolder.imageView);
		} else {
			Glide.with(c).load(imgUrl).into(viewHolder.imageView);
		}
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder{
		ImageView imageView;
		ImageView delImg;
		String uri;
		public View getView(){
			return imageView;
		}

		public ViewHolder(View itemView) {
			super(itemView);
			imageView= (ImageView) itemView.findViewById(ResUtil.getId(c,"iv"));
			delImg= (ImageView) itemView.findViewById(ResUtil.getId(c,"iv_delimg"));

			// The listener is used without a null check, so setOnItemClickLitener must be called
			// before the user can tap.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isClickable){
						listener.onImageClick(uri);
					}
				}
			});
			delImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isClickable){
						listener.onDelCick(uri);
					}
				}
			});
		}

	}

	public interface OnItemClickLitener {
		void onImageClick(String uri);
		void onTextClick(String uri);
		void onDelCick(String uri);
	}

	public void setOnItemClickLitener(OnItemClickLitener listener){
		this.listener = listener;
	}

	// inserts before the last entry, which is the add-image slot
	public void addData(String uri){
		if (data != null){
			// Inserts ahead of the last slot: ["a","type_flag"] becomes ["a","new","type_flag"].
			// On an empty list the index is -1 and add throws IndexOutOfBoundsException.
			data.add(data.size()-1,uri);
			notifyDataSetChanged();
		}
	}
	/**
	 * Removes by index; an index outside the list throws IndexOutOfBoundsException.
	 */
	public void removeData(int location){
		if(data != null){
			data.remove(location);
			notifyDataSetChanged();
		}
	}

	public void setItemClickable(boolean clickable){
		isClickable = clickable;

	}
}
