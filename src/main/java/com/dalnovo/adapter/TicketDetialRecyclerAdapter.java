/*
 * Renders a list of TicketForm entries as an editable form, choosing one of four row layouts from
 * each form's type string. Single-line, multi-line and time rows write the trimmed input back into
 * the same TicketForm object and forward each edit to the OnItemTextChangedLsitener. Image rows
 * pass the form and this adapter, as the OnImgChanged callback, to RecyclerViewImg; image changes
 * come back through onChanged, which pings the text listener and rebinds every row. Binding also
 * gives each form a non-null image list holding at least TYPE_FLAG, which serves as the add-image
 * slot.
 */
package com.dalnovo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnovo.adapter.holder.TicketHolder;
import com.dalnovo.fragment.TicketDetialFragment;
import com.dalnovo.model.TicketForm;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.view.RecyclerViewImg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketDetialRecyclerAdapter extends RecyclerView.Adapter<TicketHolder> implements TicketDetialFragment.OnImgChanged {


	private List<TicketForm> formList;

	private Activity c;
	private LayoutInflater mLayoutInflater;

	/**
	 * These values must match the numbers stored in TicketForm.getType(), because getItemViewType
	 * parses that string directly; for example type "3" selects the image layout.
	 */
	private static final int ITEM_TYPE_SINGLELINE = 1;
	private static final int ITEM_TYPE_MULTIPLY = 2;
	private static final int ITEM_TYPE_IMAGE = 3;
	private static final int ITEM_TYPE_TIME = 4;
	// placeholder entry in an empty image list
	public static final String TYPE_FLAG = "type_flag";
	public static final String TAG = "TicketDetialRecyclerAdapter";
	public Map<String, TicketImgRecyclerAdapter> imgData = new HashMap<>();
	/**
	 * Called on every text edit and by onChanged without a null check, so the constructor must
	 * receive a listener.
	 */
	public OnItemTextChangedLsitener onTextChanged;

	public List<TicketForm> getData() {
		return formList;
	}

	/**
	 * Keeps the caller's list reference, so the input written by the text watchers lands in the
	 * caller's TicketForm objects.
	 */
	public void setData(List<TicketForm> formList) {
		this.formList = formList;
		this.notifyDataSetChanged();
	}


	public TicketDetialRecyclerAdapter(Activity c, List<TicketForm> formList, OnItemTextChangedLsitener onTextChangedLsitener) {

		this.c = c;
		mLayoutInflater = LayoutInflater.from(c);
		this.formList = formList;
		this.onTextChanged = onTextChangedLsitener;
	}


	@Override
	public TicketHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Only types 1 to 4 produce a holder; any other value leaves it null.
		TicketHolder holder = null;
		if (viewType == ITEM_TYPE_SINGLELINE) {
			View v = mLayoutInflater.inflate(ResUtil.getLayoutId(c, "item_lv_ticket_type_1"), parent, false);
			holder = new SingleViewHolder(v);
		} else if (viewType == ITEM_TYPE_MULTIPLY) {
			View v = mLayoutInflater.inflate(ResUtil.getLayoutId(c, "item_lv_ticket_type_2"), parent, false);
			holder = new MultiplyViewHolder(v);
		} else if (viewType == ITEM_TYPE_IMAGE) {
			View v = mLayoutInflater.inflate(ResUtil.getLayoutId(c, "item_lv_ticket_type_3"), parent, false);
			holder = new ImageViewHolder(v);
		} else if (viewType == ITEM_TYPE_TIME) {
			View v = mLayoutInflater.inflate(ResUtil.getLayoutId(c, "item_lv_ticket_type_4"), parent, false);
			holder = new TimeViewHolder(v);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final TicketHolder holder, final int position) {
		holder.setData(formList.get(position));
		TicketForm ticketData=formList.get(position);
		// A null image list becomes an empty one, and an empty one gets the TYPE_FLAG entry, so an
		// image row always has at least one cell for the add button.
		if (ticketData.getImgList() == null){
			ticketData.setImgList(new ArrayList<String>());
		}
		if (ticketData.getImgList().size() == 0){
				ticketData.getImgList().add(TYPE_FLAG);
		}

		String label ="";
		// Required forms get a "*" prefix on their label; for example label "Phone" with must "1"
		// is shown as "*Phone".
		if (ticketData.getMust().equals("1")){
				label ="*";
		}
		if (holder instanceof SingleViewHolder) {
			final SingleViewHolder sinHolder = (SingleViewHolder) holder;


			// The tag is set before setText so that watchers left on this recycled EditText from
			// an earlier binding see a different position and skip the programmatic change.
			sinHolder.mEditText.setTag(position);
			sinHolder.mTextView.setText(label+formList.get(position).getLabel());
			sinHolder.mEditText.setHint(formList.get(position).getRemark());


			if (formList.get(position).getInputStr() != null && !formList.get(position).getInputStr().isEmpty()) {
				sinHolder.mEditText.setText(formList.get(position).getInputStr());
			}else{
				sinHolder.mEditText.setText("");
			}

			// Each bind adds another watcher to the same EditText. Older watchers keep the
			// position they captured, and the tag check makes them ignore edits once the view
			// shows a different row.
			sinHolder.mEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if ((Integer) sinHolder.mEditText.getTag() == position) {
						// The stored value is trimmed while the listener gets the raw text; typing
						// " abc " stores "abc".
						formList.get(position).setInputStr(s.toString().trim());
						onTextChanged.onTextChanged(s);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else if (holder instanceof MultiplyViewHolder) {
			final MultiplyViewHolder mulHolder = (MultiplyViewHolder) holder;

			// Same tag, text and watcher handling as the single-line row.
			mulHolder.mEditText.setTag(position);
			mulHolder.mTextView.setText(label+formList.get(position).getLabel());
			mulHolder.mEditText.setHint(formList.get(position).getRemark());

			if (formList.get(position).getInputStr() != null && !formList.get(position).getInputStr().isEmpty()) {
				mulHolder.mEditText.setText(formList.get(position).getInputStr());
			}else{
				mulHolder.mEditText.setText("");
			}
			mulHolder.mEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if ((Integer) mulHolder.mEditText.getTag() == position) {
						formList.get(position).setInputStr(s.toString().trim());
						onTextChanged.onTextChanged(s);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else if (holder instanceof ImageViewHolder) {
			final ImageViewHolder imgHolder = (ImageViewHolder) holder;
			imgHolder.textMark.setText(formList.get(position).getRemark());
			imgHolder.textMark.setTextColor(0xFF999999);
			imgHolder.textImgLabel.setText(label+ticketData.getLabel().trim());

			// Passing this adapter as the OnImgChanged callback routes image additions and
			// removals back into onChanged.
			imgHolder.rv_img.initView(ticketData,this);

			// The placeholder counts toward the size, so a size below 2 means no image has been
			// added yet and the hint label shows. INVISIBLE keeps its space in the layout once
			// images exist.
			if(ticketData.getImgList()!=null && ticketData.getImgList().size()<2){
				imgHolder.textImgLabel.setVisibility(View.VISIBLE);
			}else{
				imgHolder.textImgLabel.setVisibility(View.INVISIBLE);
			}

		} else if (holder instanceof TimeViewHolder) {
			final TimeViewHolder timHolder = (TimeViewHolder) holder;
			timHolder.mTextView.setText(label+formList.get(position).getLabel());
			timHolder.mEditText.setHint(formList.get(position).getRemark());
			// Same tag, text and watcher handling as the text rows, applied to the time field.
			timHolder.mEditText.setTag(position);

			if (formList.get(position).getInputStr() != null && !formList.get(position).getInputStr().isEmpty()) {
				timHolder.mEditText.setText(formList.get(position).getInputStr());
			}else{
				timHolder.mEditText.setText("");
			}

			timHolder.mEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if ((Integer) timHolder.mEditText.getTag() == position) {
						formList.get(position).setInputStr(s.toString().trim());
						onTextChanged.onTextChanged(s);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}

	}

	@Override
	public int getItemCount() {
		return formList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A type string that is not a number throws NumberFormatException here.
		return Integer.parseInt(formList.get(position).getType());
	}

	@Override
	public void onChanged() {
		onTextChanged.onTextChanged("");
		this.notifyDataSetChanged();
	}

	/**
	 * The single-line, multi-line and time layouts all expose "tv_label" and "ev", which are
	 * looked up by name through ResUtil.
	 */
	class SingleViewHolder extends TicketHolder {
		public TextView mTextView;
		public EditText mEditText;

		public SingleViewHolder(View itemView) {
			super(itemView);
			mTextView = (TextView) itemView.findViewById(ResUtil.getId(c,"tv_label"));
			mEditText = (EditText) itemView.findViewById(ResUtil.getId(c,"ev"));
		}
	}

	class MultiplyViewHolder extends TicketHolder {
		private TextView mTextView;
		public EditText mEditText;

		MultiplyViewHolder(View view) {
			super(view);
			mTextView = (TextView) itemView.findViewById(ResUtil.getId(c,"tv_label"));
			mEditText = (EditText) itemView.findViewById(ResUtil.getId(c,"ev"));
		}
	}

	class ImageViewHolder extends TicketHolder {
		public  TicketImgRecyclerAdapter adapter;
		private TextView textMark;
		public RecyclerViewImg rv_img;
		public TextView textImgLabel;

		ImageViewHolder(View view) {
			super(view);
			textMark = (TextView) itemView.findViewById(ResUtil.getId(c,"ilong_text_mark"));
			rv_img = (RecyclerViewImg) itemView.findViewById(ResUtil.getId(c,"rv_img"));
			textImgLabel = (TextView) itemView.findViewById(ResUtil.getId(c,"ilong_text_select_img"));
		}
	}

	class TimeViewHolder extends TicketHolder {
		public TextView mTextView;
		public EditText mEditText;

		public TimeViewHolder(View view) {
			super(view);
			mTextView = (TextView) view.findViewById(ResUtil.getId(c,"tv_label"));
			mEditText = (EditText) view.findViewById(ResUtil.getId(c,"ev"));
		}
	}


	//input change observer
	public interface OnItemTextChangedLsitener {
		 void  onTextChanged(CharSequence text);
	}

}
