/*
 * Shows the help centre: the category grid above the question list of the chosen category, with a
 * network error view in the same container as the alternative. loadCategories fills the grid and
 * then, when chosen is within range, loadQuestions fills the list for categories[chosen]. Both go
 * through get, which adds the token, shows the loading dialog and switches between the content and
 * the error view according to the reply. Tapped questions and the search row open pages over the
 * main page through open, so back returns here.
 */
package com.dalnovo.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.dalnovo.model.QADataModle;
import com.dalnovo.model.ReqQADataModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The help centre tab: the FAQ categories (/QA/getCategory) and the questions of the chosen one
 * (/QA/getList); a tapped question opens its answer, the search row the search page. A failed load
 * shows the network view, whose reload loads again.
 */
public class HelpFragment extends BaseFragment {
    /**
     * level holds the grid and the list, networkErr holds the reload button; get shows one of them
     * and hides the other.
     */
    private View level;
    private View networkErr;
    private GridView grid;
    private ListView lv;
    private View noContent;
    /**
     * Each load replaces categories and questions, and list positions index them directly.
     */
    private List<JSONObject> categories = new ArrayList<>();
    private List<QADataModle> questions = new ArrayList<>();
    /**
     * The index into categories of the chosen category. It is 0 until a cell is tapped, and it
     * survives a reload of the categories.
     */
    private int chosen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayoutId(mActivity, "ilong_frag_main_help"), container, false);
        ViewGroup content = (ViewGroup) view.findViewById(ResUtil.getId(mActivity, "fl_help_content"));
        level = inflater.inflate(ResUtil.getLayoutId(mActivity, "ilong_frag_main_help_level"), content, false);
        networkErr = inflater.inflate(ResUtil.getLayoutId(mActivity, "ilong_frag_main_help_networkerr"), content, false);
        // The error view starts hidden, so the content container is what shows during the first
        // load.
        networkErr.setVisibility(View.GONE);
        content.addView(level);
        content.addView(networkErr);
        grid = (GridView) level.findViewById(ResUtil.getId(mActivity, "gridview"));
        lv = (ListView) level.findViewById(ResUtil.getId(mActivity, "lv"));
        noContent = level.findViewById(ResUtil.getId(mActivity, "sv_noconten_bg"));

        view.findViewById(ResUtil.getId(mActivity, "ll_search")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SearchHelpFragment's cancel pops the back stack by its class name.
                open(new SearchHelpFragment(), SearchHelpFragment.class.getName());
            }
        });
        networkErr.findViewById(ResUtil.getId(mActivity, "btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload starts from the categories, which then reload the chosen category's
                // questions.
                loadCategories();
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chosen = position;
                ((ArrayAdapter) grid.getAdapter()).notifyDataSetChanged();
                loadQuestions();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment fragment = new HelpDetialFragment();
                Bundle bundle = new Bundle();
                // titles are built in the order of questions, so the tapped position is the
                // question's index.
                bundle.putString("id", questions.get(position).getId());
                fragment.setArguments(bundle);
                open(fragment, HelpDetialFragment.class.getName());
            }
        });
        loadCategories();
        return view;
    }

    /** Shows page over customer service in fl_view; back returns here. */
    private void open(Fragment page, String name) {
        // The page is added rather than replacing anything, and MainFragment.instance is hidden.
        // Popping the named back-stack entry removes the page and shows the main page again.
        getFragmentManager().beginTransaction()
                .add(ResUtil.getId(mActivity, "fl_view"), page, name)
                .hide(MainFragment.instance)
                .addToBackStack(name)
                .commit();
    }

    private void loadCategories() {
        get("/QA/getCategory", new HashMap<String, Object>(), new Loaded() {
            @Override
            public void onLoaded(String content) {
                // Each category is a JSON object whose name is read here and whose id is read in
                // loadQuestions.
                categories = JSON.parseObject(content).getJSONArray("data").toJavaList(JSONObject.class);
                List<String> names = new ArrayList<>();
                for (JSONObject category : categories) {
                    names.add(category.getString("name"));
                }
                grid.setAdapter(new ArrayAdapter<String>(mActivity, ResUtil.getLayoutId(mActivity, "ly_service_item_gridview"),
                        ResUtil.getId(mActivity, "tv_title"), names) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The chosen category's name is orange.
                        View cell = super.getView(position, convertView, parent);
                        ((TextView) cell.findViewById(ResUtil.getId(mActivity, "tv_title"))).setTextColor(getResources()
                                .getColor(ResUtil.getColorId(mActivity, position == chosen ? "colorTextOrange" : "colorTextBlack")));
                        return cell;
                    }
                });
                // With no categories, chosen 0 is not below size 0, so no question load is made
                // and the list keeps whatever it showed.
                if (chosen < categories.size()) {
                    loadQuestions();
                }
            }
        });
    }

    private void loadQuestions() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sends the chosen category's id; for example, chosen 2 sends categories[2].id to
        // /QA/getList.
        params.put("id", categories.get(chosen).getString("id"));
        get("/QA/getList", params, new Loaded() {
            @Override
            public void onLoaded(String content) {
                questions = JSON.parseObject(content, ReqQADataModle.class).getData();
                List<String> titles = new ArrayList<>();
                for (QADataModle question : questions) {
                    titles.add(question.getTitle());
                }
                lv.setAdapter(new ArrayAdapter<String>(mActivity, ResUtil.getLayoutId(mActivity, "ly_service_item_list"), titles));
                // An empty list hides lv and shows the no-content background in its place.
                lv.setVisibility(titles.isEmpty() ? View.GONE : View.VISIBLE);
                noContent.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** What a load does with a code 200 reply. */
    private interface Loaded {
        void onLoaded(String content);
    }

    /** GETs path with the token; any other reply or a failed call shows the network view. */
    private void get(String path, Map<String, Object> params, final Loaded loaded) {
        // The token goes into the caller's map, so it is sent beside any id.
        params.put("token", CSSDK.getInstance().getToken());
        // Every get opens the loading dialog and each handler closes it. A category load followed
        // by its question load therefore opens it twice in turn.
        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, CSSDK.getInstance().getApiUrl() + path, params, new JsonReqHandler(params, mActivity) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                LoadingDialogHelper.stopProgressDialog();
                // Only code 200 runs the callback. Any other code is treated like a failed call
                // and swaps the content for the network view.
                boolean ok = JSON.parseObject(content).getIntValue("code") == 200;
                if (ok) {
                    loaded.onLoaded(content);
                }
                // A later success, such as after the reload button, swaps them back.
                level.setVisibility(ok ? View.VISIBLE : View.GONE);
                networkErr.setVisibility(ok ? View.GONE : View.VISIBLE);
            }

            @Override
            public void ReqNo(Object reqObject, NetException exception) {
                LoadingDialogHelper.stopProgressDialog();
                level.setVisibility(View.GONE);
                networkErr.setVisibility(View.VISIBLE);
            }
        });
    }
}
