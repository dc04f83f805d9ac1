/*
 * Shows one ticket category's form, fetched from /Ticket/form, lets the user fill its fields and
 * attach pictures, and submits it to /Ticket/apply. onCreateView sets up the title, reads the
 * TicketModle from the arguments, requests the form, and bindView then fills the adapter and wires
 * the submit button. Submission goes from submitText to posting at once, or through submitImg,
 * douploadImg, doUploadAllImg, compressImg and uploadImg, and posts only after every image field
 * reports back. Picked pictures return through onActivityResult, whose request code equals a
 * field's index. uploadData, imgUploaded and SUBMIT are shared across these asynchronous
 * callbacks.
 */
package com.dalnovo.fragment;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.activity.GeneralDialog;
import com.dalnovo.adapter.TicketDetialRecyclerAdapter;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.inf.QACallback;
import com.dalnovo.model.NetException;
import com.dalnovo.model.TicketForm;
import com.dalnovo.model.TicketModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class TicketDetialFragment extends BaseFragment
{
	private Context context;
	/**
	 * Set in initView and cleared in onDestroy only if it still points at this instance, so a
	 * newer fragment's reference is not wiped.
	 */
	public static TicketDetialFragment instance;
	private RecyclerView rvForm;
	private List<TicketForm> formList;
	private TicketDetialRecyclerAdapter formAdapter;
	private Button btnSubmit;
	public static final String TAG = "TicketDetialFragment";
	private TicketModle tm;
	private TextView tvTitle;
	private LinearLayoutManager lmgr;
	/**
	 * Number of image fields whose uploads have all finished in the current submission; submitText
	 * resets it to zero.
	 */
	private int imgUploaded = 0;
	private Map<String, Object> uploadData = new HashMap<>(); // 包含图片的data
	/**
	 * Guard against double submission: true means a new submission may start.
	 */
	private boolean SUBMIT = true;
	private GeneralDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		context = mActivity;
		View view = inflater.inflate(ResUtil.getLayoutId(context, "ilong_frag_ticket_detial"), container, false);

		// A restored instance binds its views and loads its form again from its arguments.
		if (savedInstanceState != null)
		{
			Logd.e(TAG, "TicketDetialFragment.savedInstanceState != null");
		}
		dealTitle(view);
		initView(view);
		bindData(view);
		return view;
	}

	/**
	 * Hides the message area, sets the default title (initView may replace it) and makes the back
	 * arrow pop this fragment.
	 */
	private void dealTitle(View v)
	{
		ImageView actionBarBack = (ImageView) v.findViewById(ResUtil.getId(context, "actionBar_iv_back"));
		RelativeLayout rl = (RelativeLayout) v.findViewById(ResUtil.getId(context, "actionBar_rl_msg"));
		tvTitle = (TextView) v.findViewById(ResUtil.getId(context, "actionBar_tv_title"));

		rl.setVisibility(View.GONE);
		tvTitle.setText(ResUtil.getStringId(context, "myticket_detial"));
		actionBarBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BackFragment();
			}
		});
	}

	/**
	 * checkValueEmpty returns true when every required field is filled, so the button turns orange
	 * and enabled only then, and gray and disabled otherwise.
	 */
	private void onInputChanged()
	{
		if (checkValueEmpty())
		{
			btnSubmit.setBackgroundResource(ResUtil.getDrawableId(context, "ilong_bg_orange"));
			btnSubmit.setEnabled(true);
		}
		else
		{
			btnSubmit.setBackgroundResource(ResUtil.getDrawableId(context, "ilong_bg_gray"));
			btnSubmit.setEnabled(false);
		}
	}

	/**
	 * The arguments must carry a TicketModle under "data". The adapter starts with an empty list
	 * and gets the real fields in bindView, and the submit button stays disabled until
	 * onInputChanged enables it.
	 */
	private void initView(View view)
	{
		instance = this;

		tm = (TicketModle) this.getArguments().getSerializable("data");
		// The category's quest_id_text replaces the default title only when it is non-empty.
		if (tm.getQuest_id_text() != null && tm.getQuest_id_text().length() > 0)
		{
			tvTitle.setText(tm.getQuest_id_text());
		}
		rvForm = (RecyclerView) view.findViewById(ResUtil.getId(context, "rv_content"));
		btnSubmit = (Button) view.findViewById(ResUtil.getId(context, "btn"));

		btnSubmit.setEnabled(false);
		btnSubmit.setBackgroundResource(ResUtil.getDrawableId(context, "ilong_bg_gray"));

		// Every text edit in the adapter re-evaluates whether the submit button may be enabled.
		TicketDetialRecyclerAdapter.OnItemTextChangedLsitener mListener = new TicketDetialRecyclerAdapter.OnItemTextChangedLsitener()
		{
			@Override
			public void onTextChanged(CharSequence s)
			{
				onInputChanged();
			}
		};

		formAdapter = new TicketDetialRecyclerAdapter(mActivity, new ArrayList<TicketForm>(), mListener);
		lmgr = new LinearLayoutManager(mActivity);
		rvForm.setLayoutManager(lmgr);
		rvForm.setAdapter(formAdapter);
	}

	/**
	 * Requests the form definition with the token and category id, adding the parent id when the
	 * ticket is flagged isAdd.
	 */
	private void bindData(final View view)
	{

		String url = CSSDK.getInstance().getApiUrl() + "/Ticket/form";

		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", CSSDK.getInstance().getToken());
		params.put("id", tm.getId());
		if (tm.isAdd)
			params.put("pid", tm.getPid());

		// only the keys are logged, the token stays out of the log
		Logd.i(TAG, "params=" + params.keySet());

		LoadingDialogHelper.startProgressDialog(mActivity);
		HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, url, params, new JsonReqHandler(params, mActivity)
		{
			@Override
			public void ReqYes(Object reqObject, String content)
			{
				JSONObject jsonObject = JSON.parseObject(content);
				Logd.i("ImJsonHttpResponseHandler", content);

				// The reply's "data" array becomes formList; an empty array still binds and then
				// shows a "not uploadable" toast.
				formList = JSON.parseArray(jsonObject.get("data").toString(), TicketForm.class);
				bindView(view);
				LoadingDialogHelper.stopProgressDialog();
				if (formList.size() == 0)
				{
					Toast.makeText(mActivity, ResUtil.getStringId(context, "ticket_notUpload"), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void ReqNo(Object reqObject, NetException exception)
			{
				LoadingDialogHelper.stopProgressDialog();
				Toast.makeText(mActivity, ResUtil.getStringId(context, "network_anomaly"), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Gives each field an index of its position plus 1000, so the third field gets 1002; that
	 * index is the request code onImgSelected matches. A field with a null type aborts the whole
	 * form: a toast is shown, the fragment is popped and the adapter never gets the data.
	 */
	private void bindView(View view)
	{
		for (int i = 0; i < formList.size(); i++)
		{
			formList.get(i).setIndex(i + 1000);
			if (formList.get(i).getType() == null)
			{
				Toast.makeText(context, ResUtil.getStringId(context, "ilong_ticket_detail_error"), Toast.LENGTH_SHORT).show();
				BackFragment();
				return;
			}
		}
		formAdapter.setData(formList);

		// Looks up the same "btn" view that initView stored in the field.
		Button btnSubmit = (Button) view.findViewById(ResUtil.getId(context, "btn"));

		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// SUBMIT blocks repeated clicks. It becomes true again when the /Ticket/apply request
				// answers or a picture fails to upload; the progress dialog stays until then.
				if (SUBMIT)
				{
					LoadingDialogHelper.startProgressDialog(mActivity);
					submitText();
					SUBMIT = false;
				}

			}
		});

	}

	/**
	 * Splits the non-image fields: "contact" goes to the top level of uploadData, every other
	 * field goes into the content map under its id. For fields contact and desc that gives
	 * uploadData {contact: ...} and content {"desc": ...}.
	 */
	private void submitText()
	{
		imgUploaded = 0;
		Map<String, Object> mapContent = new HashMap<String, Object>();
		int imgTotal = 0;

		for (int i = 0; i < formList.size(); i++)
		{

			TicketForm mTick = formList.get(i);
			if (!mTick.getType().equals("3"))
			{ // 非上传图片项目
				String key = mTick.getId();
				if (key.equals("contact"))
				{
					uploadData.put(key, mTick.getInputStr());
				}
				else
				{
					mapContent.put(key, mTick.getInputStr());
				}
			}
			// A list of size two or more holds at least one picked path next to the sentinel, so
			// only such fields count toward imgTotal.
			if (mTick.getImgList() != null && mTick.getImgList().size() > 1)
			{
				imgTotal++;
			}
		}
		// With no pictures the content is serialized and posted at once; otherwise posting waits
		// for the image uploads.
		if (imgTotal == 0)
		{
			String jsonString = JSON.toJSONString(mapContent);
			uploadData.put("content", jsonString);
			doPostMsg();
		}
		else
		{
			submitImg(imgTotal, mapContent);
		}
	}

	/**
	 * Starts the uploads of every type "3" field; they run at the same time and report back
	 * through douploadImg.
	 */
	private void submitImg(int imgTotal, Map<String, Object> mapData)
	{
		for (int i = 0; i < formList.size(); i++)
		{
			TicketForm mTick = formList.get(i);
			if (mTick.getType().equals("3"))
			{ // 判断是否为图片项目
				douploadImg(mTick, imgTotal, mapData);
			}
		}
	}

	/**
	 * The field's uploads return one comma-joined string of server results. "pictures" goes to the
	 * top level of uploadData, any other image field into the content map. The post starts only
	 * when imgUploaded reaches imgTotal, so with two image fields the first success only logs 1,
	 * 2.
	 */
	private void douploadImg(TicketForm mTicketForm, final int imgTotal, final Map<String, Object> mapData)
	{
		final String key = mTicketForm.getId();
		doUploadAllImg(mTicketForm.getImgList(), new QACallback()
		{
			@Override
			public void onSuccess(Object results)
			{

				Logd.e(TAG, "上传图片返回：" + results.toString());
				imgUploaded++;
				if (key.equals("pictures"))
				{
					uploadData.put(key, results.toString());
				}
				else
				{
					mapData.put(key, results.toString());
				}

				if (imgUploaded == imgTotal)
				{
					Logd.e(TAG, "start upload msg !");
					String jsonString = JSON.toJSONString(mapData);
					uploadData.put("content", jsonString);
					doPostMsg();
				}
				else
				{
					Logd.e(TAG, "imgUploaded: " + imgUploaded + ", " + imgTotal);
				}
			}

			// A failure re-enables submission and shows a warning; the "compress error" value
			// shows an extra compression dialog before the general one.
			@Override
			public void onFail(Object error)
			{
				LoadingDialogHelper.stopProgressDialog();
				SUBMIT = true;
				if ("compress error".equals(error))
				{
					showDialog("压缩失败", getResources().getDrawable(ResUtil.getDrawableId(context, "icon_warn")));
				}
				showDialog("上传失败", getResources().getDrawable(ResUtil.getDrawableId(context, "icon_warn")));
			}
		});
	}

	/**
	 * 检查是否所有的必填内容都已填了
	 * 
	 */
	private boolean checkValueEmpty()
	{
		boolean valid = true;
		for (int i = 0; i < formList.size(); i++)
		{
			TicketForm temp = formList.get(i);
			String required = temp.getMust();
			String input = temp.getInputStr();
			if (required.equals("1") && (input == null || input.trim().length() == 0))
			{
				if (temp.getType().equals("3"))
				{
					if ((temp.getImgList() == null) || temp.getImgList().size() < 2)
						valid = false;
				}
				else
				{
					valid = false;
				}
			}
		}
		return valid;
	}

	/*
	 * 检查必填项目
	 */
	private boolean verifyData(String dataString, String must)
	{
		boolean passed = true;
		if (must.equals("1") && (dataString.isEmpty() || dataString.trim().equals("")))
		{
			passed = false;
		}
		return passed;
	}

	/**
	 * 最终提交
	 */
	private void doPostMsg()
	{

		uploadData.put("quest_class_lv1", tm.getPid());
		uploadData.put("quest_class_lv2", tm.getId());
		uploadData.put("token", CSSDK.getInstance().getToken());
		postMsg();
	}

	/**
	 * Posts the accumulated uploadData. Every outcome stops the progress dialog, shows a result
	 * dialog and sets SUBMIT back to true.
	 */
	private void postMsg()
	{
		String url = CSSDK.getInstance().getApiUrl() + "/Ticket/apply";
		if (tm.isAdd)
			uploadData.put("pid", tm.getPid());

		// only the keys are logged, the token stays out of the log
		Logd.e(TAG, uploadData.keySet().toString());
		HttpUtil.newHttpsIntance(mActivity).httpsPost(mActivity, url, uploadData, new JsonReqHandler(uploadData, mActivity)
		{
			@Override
			public void ReqYes(Object reqObject, String content)
			{
				Logd.i(reqObject + "");
				Logd.i(content);
				try
				{
					org.json.JSONObject jsonObject = new org.json.JSONObject(content);

					// Only code 200 counts as success. Any other code, a missing one or a reply that
					// is no JSON is handled as a failure.
					if (jsonObject.getInt("code") == 200)
					{
						LoadingDialogHelper.stopProgressDialog();
						showDialog(getResources().getString(ResUtil.getStringId(context, "ticket_success")), getResources().getDrawable(ResUtil.getDrawableId(context, "icon_success")));
						// A null name with the inclusive flag pops every entry on the back stack.
						getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						// After success the main fragment is asked to load its page 2.
						MainFragment.instance.loadFragment(2);
						SUBMIT = true;
					}
					else
					{
						LoadingDialogHelper.stopProgressDialog();
						showDialog(getResources().getString(ResUtil.getStringId(context, "ticket_failed")), getResources().getDrawable(ResUtil.getDrawableId(context, "icon_warn")));
						SUBMIT = true;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					LoadingDialogHelper.stopProgressDialog();
					showDialog(getResources().getString(ResUtil.getStringId(context, "ticket_failed")), getResources().getDrawable(ResUtil.getDrawableId(context, "icon_warn")));
					SUBMIT = true;
				}
			}

			// A network failure is shown as the same failed dialog as a non-200 reply.
			@Override
			public void ReqNo(Object reqObject, NetException exception)
			{
				exception.printStackTrace();
				showDialog(getResources().getString(ResUtil.getStringId(context, "ticket_failed")), getResources().getDrawable(ResUtil.getDrawableId(context, "icon_warn")));
				LoadingDialogHelper.stopProgressDialog();
				SUBMIT = true;
			}
		});
	}

	/*
	 * 上传单张压缩后的图片
	 */
	private void uploadImg(File file, final QACallback callback)
	{
		String url = CSSDK.getInstance().getApiUrl() + "/Ticket/uploadImg";

		Map<String, Object> upImg = new HashMap<String, Object>();
		upImg.put("pic", file);
		upImg.put("token", CSSDK.getInstance().getToken());
		HttpUtil.newHttpsIntance(mActivity).httpsPost(mActivity, url, upImg, new JsonReqHandler(upImg, mActivity)
		{
			@Override
			public void ReqYes(Object reqObject, String content)
			{
				Logd.i(reqObject + "");
				Logd.i(content);
				try
				{
					org.json.JSONObject jsonObj = new org.json.JSONObject(content);
					if (jsonObj.getInt("code") == 200)
					{
						callback.onSuccess(jsonObj.getString("data"));
					}
					else
					{
						callback.onFail("");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					callback.onFail(e);
				}
			}

			@Override
			public void ReqNo(Object reqObject, NetException exception)
			{
				exception.printStackTrace();
				callback.onFail(exception);
			}
		});
	}

	/**
	 * Compresses on the calling thread and logs both sizes in whole kilobytes by integer division,
	 * so 2560 bytes shows as 2kb. If compression throws, the original file is returned.
	 */
	public File compressImg(File original)
	{
		Logd.i("原图");
		Logd.i((original.length() / 1024) + "kb");
		File file;

		try
		{
			file = Compressor.getDefault(mActivity).compressToFile(original);
			Logd.i("压缩后图");
			Logd.i((file.length() / 1024) + "kb");
		}
		catch (Exception e)
		{
			Logd.e(TAG, "图片压缩失败:\n" + e.toString());
			file = original;
		}
		return file;
	}

	/**
	 * Asynchronous variant used by doUploadAllImg.
	 */
	public void compressImg(File original, Action1<? super File> onNext)
	{
		Logd.i("压缩");
		// Compression runs on the io scheduler, and onNext is delivered on the main thread. On
		// error the original file is handed to onNext, to be uploaded uncompressed.
		Compressor.getDefault(mActivity)
				.compressToFileAsObservable(original)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(onNext, new Action1<Throwable>()
				{
					@Override
					public void call(Throwable throwable)
					{
						throwable.printStackTrace();
						onNext.call(original);
					}
				});
	}

	/**
	 * The lock covers only starting the compress-and-upload chains; their callbacks run later,
	 * outside it.
	 */
	private synchronized void doUploadAllImg(List<String> imgList, final QACallback callback)
	{
		// Each call counts its own uploads, so image fields uploading at once do not mix their
		// counts. totalNum leaves out the trailing "type_flag" sentinel, so three real images plus
		// the sentinel give totalNum 3.
		final int[] imgNum = {0};
		// The list is expected to end with the sentinel; onImgSelected keeps it last.
		final int totalNum = imgList.size() - 1;
		final StringBuffer imgsString = new StringBuffer();
		Logd.i("共有" + imgList.size());
		for (String imgPath : imgList)
		{
			Logd.i("imgPath: " + imgPath);
			// Every picked path is compressed and uploaded; only the sentinel is skipped.
			if (!TicketDetialRecyclerAdapter.TYPE_FLAG.equals(imgPath))
			{
				File original = new File(imgPath);
				Logd.i(imgPath + ", " + original.length());
				compressImg(original, new Action1<File>()
				{
					@Override
					public void call(final File file)
					{
						Logd.e(TAG, "file upload success, length: " + file.length() / 1000 + "kb");
						Logd.e(TAG, file.getAbsolutePath());
						uploadImg(file, new QACallback()
						{
							@Override
							public void onSuccess(Object s)
							{
								// Results are joined in completion order, not list order, since
								// uploads finish independently; results a, b and c give "a,b,c".
								imgNum[0]++;
								Logd.i(TAG, "已上传" + imgNum[0]);
								if (imgNum[0] == 1)
								{
									imgsString.append(s);
								}
								else
								{
									imgsString.append(",");
									imgsString.append(s);
								}
								if (imgNum[0] == totalNum)
								{
									Logd.i(TAG, "回调成功");
									callback.onSuccess(imgsString);
								}
							}

							@Override
							public void onFail(Object error)
							{
								// A failed upload is reported and not counted, so the field never
								// reports success without it.
								callback.onFail(error);
							}
						});
					}
				});
			}
		}
	}

	/**
	 * A result popup with no title or buttons, closable by touching outside, configured after
	 * show() and given a close time of 2000.
	 */
	private void showDialog(String result, Drawable imgDrawable)
	{
		dialog = new GeneralDialog(mActivity);
		dialog.setMessage(result);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.hideTitle();
		dialog.hideBtn();
		dialog.setTipImage(imgDrawable);
		dialog.setCloseTime(2000);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (instance == this)
		{
			instance = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * A picked image is rejected when it is a .gif, when the file is empty, or when its path does
	 * not end in .jpg, .png or .jpeg; the checks are case-sensitive, so ".JPG" is refused. An
	 * accepted path goes to the field whose index equals requestCode.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null && !"".equals(data))
		{
			Uri uri = data.getData();
			String picturePath = Tool.uriToURL(mActivity, uri);
			Logd.i("picturePath：" + picturePath);
			if (picturePath.endsWith(".gif"))
			{
				Toast.makeText(mActivity, ResUtil.getStringId(context, "image_nogif"), Toast.LENGTH_SHORT).show();
			}
			else
			{
				File file = new File(picturePath);
				if (file.length() == 0)
				{
					Toast.makeText(mActivity, ResUtil.getStringId(context, "image_question"), Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (picturePath.endsWith(".jpg") || picturePath.endsWith(".png") || picturePath.endsWith(".jpeg"))
					{
						onImgSelected(requestCode, picturePath);
					}
					else
					{
						Toast.makeText(mActivity, ResUtil.getStringId(context, "image_choice"), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Appends the path and moves the sentinel back to the end, so [a, FLAG] becomes [a, b, FLAG];
	 * then the button state and the list are refreshed.
	 */
	private void onImgSelected(int requestCode, String uri)
	{
		for (int i = 0; i < formList.size(); i++)
		{
			TicketForm tempForm = formList.get(i);
			if (tempForm.getIndex() == requestCode)
			{
				List<String> list = tempForm.getImgList();
				list.remove(TicketDetialRecyclerAdapter.TYPE_FLAG);
				list.add(uri);
				list.add(TicketDetialRecyclerAdapter.TYPE_FLAG);

				onInputChanged();
				formAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Hides the soft keyboard before popping one back-stack entry, so it does not stay open over
	 * the previous screen.
	 */
	private void BackFragment()
	{
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
		}
		getFragmentManager().popBackStack();
	}


	public interface OnImgChanged
	{
		void onChanged();
	}
}
