/*
 * Lists the question categories as a two-level list: each level-1 row can open to show its level-2
 * rows, and a level-2 row opens the question form. loadClasses fetches classes once. showRows
 * rebuilds rows and the adapter's texts together from classes and open, so a tapped position
 * indexes rows. A level-2 form is added over MainFragment.instance in fl_view with a back-stack
 * entry.
 */
package com.dalnovo.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.dalnovo.model.TicketModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ask-a-question tab: the server's question categories (/Ticket/getClass) listed in
 * fl_ticket_level. A level-1 row shows or hides its level-2 rows under it; a level-2 row opens its
 * form (TicketDetialFragment) over MainFragment.
 */
public class TicketFragment extends BaseFragment {
    /**
     * The level-1 categories as the server sent them, each with a name and children. It stays null
     * until the load succeeds.
     */
    private JSONArray classes;
    /** The level-1 row whose level-2 rows are shown, -1 for none. */
    private int open = -1;
    /**
     * The rows as shown, matching the adapter's texts position for position.
     */
    private final List<JSONObject> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayoutId(mActivity, "ilong_frag_ticket"), container, false);
        ListView list = new ListView(mActivity);
        ((ViewGroup) view.findViewById(ResUtil.getId(mActivity, "fl_ticket_level"))).addView(list);
        adapter = new ArrayAdapter<>(mActivity, ResUtil.getLayoutId(mActivity, "ly_service_item_list"),
                ResUtil.getId(mActivity, "tv_title"), new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                JSONObject row = rows.get(position);
                // A row with a pid key is taken as a level-2 row.
                if (row.containsKey("pid")) {
                    openForm(row);
                } else {
                    // indexOf finds the row among classes by equality.
                    int index = classes.indexOf(row);
                    // Tapping the open row closes it, and tapping any other opens it and closes
                    // the last one. For example, with open 0, tapping level-1 row 1 gives open 1.
                    open = open == index ? -1 : index;
                    showRows();
                }
            }
        });
        loadClasses();
        return view;
    }

    private void loadClasses() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, CSSDK.getInstance().getApiUrl() + "/Ticket/getClass", params,
                new JsonReqHandler(params, mActivity) {
                    @Override
                    public void ReqYes(Object reqObject, String content) {
                        LoadingDialogHelper.stopProgressDialog();
                        JSONObject reply = JSON.parseObject(content);
                        // A non-200 code is handed to ReqNo, so it shows network_anomaly just like
                        // a failed call.
                        if (reply.getIntValue("code") != 200) {
                            ReqNo(reqObject, new NetException(reply.getIntValue("code"), reply.getString("msg")));
                        } else if (isAdded()) {
                            classes = reply.getJSONArray("data");
                            showRows();
                        }
                    }

                    @Override
                    public void ReqNo(Object reqObject, NetException exception) {
                        LoadingDialogHelper.stopProgressDialog();
                        Toast.makeText(activity, ResUtil.getStringId(activity, "network_anomaly"), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** The level-1 rows, and the open one's level-2 rows indented under it. */
    private void showRows() {
        rows.clear();
        adapter.clear();
        for (int i = 0; i < classes.size(); i++) {
            JSONObject lv1 = classes.getJSONObject(i);
            rows.add(lv1);
            adapter.add(lv1.getString("name"));
            // children is only read for the open row, so other level-1 rows need not have it. For
            // example, classes [A with x and y, B] and open 0 give the rows A, x, y, B.
            for (int j = 0; i == open && j < lv1.getJSONArray("children").size(); j++) {
                JSONObject lv2 = lv1.getJSONArray("children").getJSONObject(j);
                rows.add(lv2);
                // Six spaces indent a level-2 name under its level-1 row.
                adapter.add("      " + lv2.getString("name"));
            }
        }
    }

    private void openForm(JSONObject lv2) {
        // The form gets the level-2 row's id, pid and name as its argument "data".
        TicketModle tm = new TicketModle();
        tm.setId(lv2.getString("id"));
        tm.setPid(lv2.getString("pid"));
        tm.setQuest_id_text(lv2.getString("name"));
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", tm);
        Fragment fragment = new TicketDetialFragment();
        fragment.setArguments(bundle);
        // The form is added over the hidden main page with an unnamed back-stack entry, so back
        // removes the form and shows the main page again.
        getFragmentManager().beginTransaction()
                .add(ResUtil.getId(mActivity, "fl_view"), fragment, TicketDetialFragment.class.getName())
                .hide(MainFragment.instance).addToBackStack(null).commit();
    }
}
