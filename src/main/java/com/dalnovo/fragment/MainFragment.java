/*
 * Builds the customer service main page and switches between its three tabs. onCreateView stores
 * the page in instance for the pages that hide it, wires the back, message and tab buttons,
 * registers with MsgHelper for unread counts and opens tab 0. loadFragment replaces the tab page
 * and recolours the tab buttons.
 */
package com.dalnovo.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalnovo.activity.ChatActivity;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.MsgHelper;

/**
 * Customer service's main page: the action bar (back closes customer service, the message icon
 * with its unread badge opens the chat) and three tabs, help centre (0), ask a question (1) and
 * my questions (2), shown in fl_main_content.
 */
public class MainFragment extends BaseFragment {
    /**
     * Set in onCreateView. HelpFragment and TicketFragment hide it when they open a page over it.
     */
    public static MainFragment instance;
    /**
     * View names of the tab buttons; a name's index is its tab number in loadFragment.
     */
    private static final String[] TABS = {"btn_help", "btn_quiz", "ticket_btn"};
    private View view;
    private TextView msgNumb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        view = inflater.inflate(ResUtil.getLayoutId(mActivity, "ilong_frag_main"), container, false);
        ((TextView) view.findViewById(ResUtil.getId(mActivity, "actionBar_tv_title"))).setText(ResUtil.getStringId(mActivity, "actionbar_title"));
        view.findViewById(ResUtil.getId(mActivity, "actionBar_iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity, which closes customer service.
                mActivity.finish();
            }
        });
        view.findViewById(ResUtil.getId(mActivity, "actionBar_rl_msg")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, ChatActivity.class));
            }
        });
        msgNumb = (TextView) view.findViewById(ResUtil.getId(mActivity, "actionBar_tv_msgNumb"));
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            view.findViewById(ResUtil.getId(mActivity, TABS[i])).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFragment(index);
                }
            });
        }
        // BaseFragment.onDestroyView removes this receiver again.
        MsgHelper.getInstance().addMsgReceiver(this);
        loadFragment(0);
        return view;
    }

    /** Shows tab index in fl_main_content and marks its button. */
    public void loadFragment(int index) {
        // A new page is made each time, so a tab reloads its data when shown again. Any index
        // other than 0 or 1 gives my questions.
        Fragment page = index == 0 ? new HelpFragment() : index == 1 ? new TicketFragment() : new MyTicketFragment();
        // replace is used without addToBackStack, so back does not step through the tabs.
        getFragmentManager().beginTransaction()
                .replace(ResUtil.getId(mActivity, "fl_main_content"), page, page.getClass().getName())
                .commit();
        int orange = getResources().getColor(ResUtil.getColorId(mActivity, "colorTextOrange"));
        int white = getResources().getColor(ResUtil.getColorId(mActivity, "colorWhite"));
        for (int i = 0; i < TABS.length; i++) {
            Button tab = (Button) view.findViewById(ResUtil.getId(mActivity, TABS[i]));
            tab.setSelected(i == index);
            // The chosen tab is white on orange, and the others are orange on white.
            tab.setBackgroundColor(i == index ? orange : white);
            tab.setTextColor(i == index ? white : orange);
        }
    }

    @Override
    public void onMsgReceived(Object object) {
        msgNumb.setText(String.valueOf(object));
        // The badge is hidden only for a count whose text is "0"; for example, 3 shows "3".
        msgNumb.setVisibility("0".equals(String.valueOf(object)) ? View.GONE : View.VISIBLE);
    }
}
