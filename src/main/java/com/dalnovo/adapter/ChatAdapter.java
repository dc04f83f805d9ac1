/*
 * Backs a chat RecyclerView with one mixed list of message objects, and each row is drawn by a
 * holder chosen from the item's message type. getItemViewType turns the item's MessageFromType
 * into an ordinal. onCreateViewHolder maps that ordinal to a layout name and holder class, and
 * hands on the click listeners given to the constructor or to setFqaItemOnclick. The add, delete,
 * status and highlight methods all work on the same list, and the add methods keep only the newest
 * FQA or reply row highlighted. Call setFqaItemOnclick before any FQA holder is created, because
 * each holder receives the listener once, when it is built.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalnovo.adapter.holder.BaseHolder;
import com.dalnovo.adapter.holder.ChatHolder;
import com.dalnovo.adapter.holder.FqaHolder;
import com.dalnovo.adapter.holder.FqaRequestHolder;
import com.dalnovo.adapter.holder.NoteHolder;
import com.dalnovo.adapter.holder.SysReplyHolder;
import com.dalnovo.adapter.holder.SysReplyNoSearchResultHolder;
import com.dalnovo.inf.ChatItemChildOnclickListener;
import com.dalnovo.inf.FqaItemOnclick;
import com.dalnovo.inf.Lighthouse;
import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.FqaModel;
import com.dalnovo.model.MessageModel;
import com.dalnovo.model.SysReplyModel;
import com.dalnovo.model.em.MessageFromType;
import com.dalnovo.model.em.MessageSendType;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.Logd;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<BaseHolder> {
    /**
     * Holds every row in display order. getDatas returns this same list, so changes made through
     * it reach the adapter without any change notification.
     */
    private ArrayList<Object> datas = new ArrayList<>();
    private Context context;
    private ChatItemChildOnclickListener itemChildOnclickListener;
    private ReplyOnclick replyOnclick;
    private FqaItemOnclick fqaItemOnclick;
    private static final String TAG="ChatAdapter";
    public ChatAdapter(Context context,
                       ChatItemChildOnclickListener itemChildOnclickListener,
                       ReplyOnclick replyOnclick
    ) {
        this.context = context;
        this.itemChildOnclickListener = itemChildOnclickListener;
        this.replyOnclick = replyOnclick;
    }

    public void setFqaItemOnclick(FqaItemOnclick fqaItemOnclick) {
        this.fqaItemOnclick = fqaItemOnclick;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(BaseHolder viewHolder, final int position) {
        // Binding is done by the holder that onCreateViewHolder created, which receives the
        // untyped item and its position.
        final Object data = datas.get(position);
        viewHolder.refreshData(data, position);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logd.e(TAG,"viewType: "+viewType);
        BaseHolder holder = null;
        // Each branch compares against an enum ordinal, so only values produced by getItemViewType
        // match. Both chat sides use ChatHolder and differ only in the right or left layout.
        if (viewType == MessageFromType.MYSELF.ordinal()) {
            int viewid = ResUtil.getLayoutId(parent.getContext(), "ilong_chat_right");
            ChatHolder chatHolder=new ChatHolder(context,viewid, parent,viewType);
            holder=chatHolder;
            chatHolder.setItemChildOnclickListener(itemChildOnclickListener);
        } else if (viewType == MessageFromType.SERVICE.ordinal()) {
            int viewid = ResUtil.getLayoutId(parent.getContext(), "ilong_chat_left");
            ChatHolder chatHolder=new ChatHolder(context,viewid, parent,viewType);
            holder=chatHolder;
            chatHolder.setItemChildOnclickListener(itemChildOnclickListener);
        } else if (viewType == MessageFromType.FQA.ordinal()) {
            // fqa列表
            int viewid = ResUtil.getLayoutId(context, "ilong_chat_fqa");
            // The FQA holder receives fqaItemOnclick as it is at creation time, so a listener set
            // later does not reach holders that already exist.
            FqaHolder fqaHolder=new FqaHolder(viewid, parent,viewType,fqaItemOnclick);
            fqaHolder.setReplyOnclickListener(replyOnclick);
            holder=fqaHolder;
        } else if (viewType == MessageFromType.FQA_REPLY.ordinal()) {
            // fqa回答
            int viewid = ResUtil.getLayoutId(context, "ilong_chat_reply");
            SysReplyHolder sysReplyHolder=new SysReplyHolder(viewid, parent,viewType);
            sysReplyHolder.setReplyOnclickListener(replyOnclick);
            holder=sysReplyHolder;
        } else if (viewType == MessageFromType.FQA_REPLY_NORESULT.ordinal()) {
            // 没有搜到结果
            int viewid = ResUtil.getLayoutId(context, "ilong_chat_reply_noresult");
            SysReplyNoSearchResultHolder sysReplyNoSearchResultHolder=
                    new SysReplyNoSearchResultHolder(viewid, parent,viewType);
            holder=sysReplyNoSearchResultHolder;
            sysReplyNoSearchResultHolder.setReplyOnclickListener(replyOnclick);
        } else if (viewType == MessageFromType.REQUEST.ordinal()) {
            // 排队等待提示
            int viewid = ResUtil.getLayoutId(context, "ilong_chat_fqa_request");
            holder=new FqaRequestHolder(viewid, parent,viewType);
        } else if (viewType == MessageFromType.NOTE.ordinal()) {
            int viewid = ResUtil.getLayoutId(context, "ilong_chat_note");
            holder=new NoteHolder(viewid, parent,viewType);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item must be a MessageModel or this cast throws ClassCastException. For example,
        // an item of type SERVICE yields SERVICE.ordinal(), which onCreateViewHolder maps to the
        // left-hand chat layout.
        MessageModel data = (MessageModel) datas.get(position);
        return data.getMessageType().ordinal();
    }

    public void addDatas(Object data) {
        // 允许多个fqa一起出现
        // 允许多个反馈
        // 只有最下面的fqa、反馈可以点击
        System.out.println(String.valueOf(data));
        // A null item is only logged and never added.
        if (data != null && datas != null) {// 基础
            if (data instanceof Lighthouse) {
                System.out.println("------------2");
                // 如果是高亮对象：
                if (data instanceof FqaModel) {
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i) instanceof Lighthouse) {
                            ((Lighthouse) datas.get(i)).setLight(false);
                        }
                    }
                } else if (data instanceof SysReplyModel) {
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i) instanceof SysReplyModel && ((SysReplyModel) datas.get(i)).hasLight()) {
                            ((SysReplyModel) datas.get(i)).setLight(false);
                        }
                    }
                }
                datas.add(data);
                // Other rows may have lost their highlight, so the whole list is refreshed rather
                // than just the new row.
                notifyDataSetChanged();
            } else {
                System.out.println("------------3");
                datas.add(data);
                // A plain message changes no other row, so only its insertion is notified.
                notifyItemInserted(datas.size() - 1);
            }
        }
        else {
            System.out.println("------------1");
        }
    }

    public void addDatas(ArrayList<Object> data) {
        if (data != null && datas != null && data.size() != 0) {// 基础
            // The batch goes in at index 0, above the existing rows, in its own order; for
            // example, rows [C] plus batch [A, B] become [A, B, C]. A null or empty batch changes
            // nothing.
            datas.addAll(0, data);
            notifyDataSetChanged();
        }
    }


    public ArrayList<Object> getDatas() {
        return datas;
    }

    /**
     * Parses a decimal string. On null or non-numeric input the exception is printed and -1 is
     * returned, so that result cannot be told apart from a real "-1".
     */
    public long stringToLong(String data) {
        try {
            return Long.parseLong(data);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sets the send status of the ChatMessageModel at position and redraws only that row.
     * Positions at or past the end of the list are ignored, and the item there must be a
     * ChatMessageModel or the cast throws.
     */
    public void upLoadStatu(int position, MessageSendType type) {
        //更新状态

        if (position<datas.size()) {
            ((ChatMessageModel) datas.get(position)).setSendStatu(type);
            Logd.i("position:"+position+" type:"+type.toString());

            notifyItemChanged(position);
        }
    }

    public void clearData(){
        datas.clear();
        notifyDataSetChanged();
    }


    public void clearSendSucceesData(){
        // 收集发送失败的数据
        ArrayList<Object> tempDatas=new ArrayList<>();
        if (datas!=null){
            for (int i = datas.size()-1; i >=0; i--) {
                if (((ChatMessageModel) datas.get(i)).getSendStatu().equals(MessageSendType.FAIL)){
                    tempDatas.add(datas.get(i));
                }

            }


        }





    }



    /**
     * Removes the item from the list only and sends no adapter notification; deleteIndexView sends
     * that separately. Indexes outside 0..size-1 are ignored.
     */
    public void deleteIndexData(int index){
        if (datas.size()>index&& index>-1){


            datas.remove(index);


        }
    }

    /**
     * Sends a removal notice for index without touching the list, and checks the index against the
     * list size as it is at the time of the call.
     */
    public void deleteIndexView(int index){
        if (datas.size()>index&& index>-1){


            notifyItemRemoved(index);


        }
    }

    public void clearLight() {
        // 清除所有的高亮
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i) instanceof Lighthouse) {
                    ((Lighthouse) datas.get(i)).setLight(false);
                }
            }
        }
        // Every row is refreshed, since any of them may have lost its highlight.
        notifyDataSetChanged();
    }


}
