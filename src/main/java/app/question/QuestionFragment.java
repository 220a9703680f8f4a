/*
 * First step of a customer-question form. The user picks a game group and then a server from two
 * linked spinners, sees how many replies are pending with a link to them, and moves on to
 * CategoryFragment carrying a QuestionForm that holds the chosen serverCode. initView creates
 * QuestionPresenterImpl and calls hideLoadingAndPop, which starts the requests. The results come
 * back through showGroups, showUnEndCount and showLastReply. Choosing a group rebuilds the server
 * list from that group's stored servers, and choosing a server writes its code into mForm.
 */
package app.question;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.question.category.CategoryFragment;
import app.question.model.QuestionForm;
import app.ui.BaseFragment;

import com.obmevio.android.R;
import com.obmevio.android.WebLauncher;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.api.response.UnEndCount;
import com.obmevio.android.widget.view.HintArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionFragment extends BaseFragment implements QuestionView {
    private QuestionPresenter presenter;
    /**
     * This one form object is filled on this screen and handed to the next one. Only serverCode is
     * set here.
     */
    private QuestionForm mForm = new QuestionForm();

    private ArrayAdapter<GroupItem> groupAdapter;
    private ArrayAdapter<ServerItem> serverAdapter;
    private Spinner groupSpinner;
    private Spinner serverSpinner;
    private TextView lastReplyView;
    private Button nextButton;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_question;
    }

    @Override
    public void setPresenter(QuestionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void initView(View v) {

        // The presenter's constructor already calls setPresenter, so this call assigns the same
        // instance a second time.
        setPresenter(new QuestionPresenterImpl(this));
        //進來後做的事情
        presenter.hideLoadingAndPop();

        //1. 選擇遊戲伺服器（Spinner）
        // 遊戲群組（群組 name）
        groupSpinner = v.findViewById(R.id.spinner_group);
        // Both listeners treat position 0 as "nothing chosen". This matches an adapter whose first
        // row shows the spinner's prompt as a hint.
        groupAdapter = new HintArrayAdapter<>(getActivity(), R.layout.item_dropdown_more, groupSpinner.getPrompt());
        groupAdapter.setDropDownViewResource(R.layout.item_dropdown);
        groupSpinner.setAdapter(groupAdapter);
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner reports its first selection only after layout, by the time nextButton
                // has been assigned.
                nextButton.setEnabled(groupSpinner.getSelectedItemPosition() > 0 && serverSpinner.getSelectedItemPosition() > 0);
                // The server list is rebuilt on every group selection, including a return to
                // position 0.
                updateServers(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //遊戲伺服器（伺服器 name）
        serverSpinner = v.findViewById(R.id.spinner_server);
        serverAdapter = new HintArrayAdapter<>(getActivity(), R.layout.item_dropdown_more, serverSpinner.getPrompt());
        serverAdapter.setDropDownViewResource(R.layout.item_dropdown);
        serverSpinner.setAdapter(serverAdapter);
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                nextButton.setEnabled(groupSpinner.getSelectedItemPosition() > 0 && serverSpinner.getSelectedItemPosition() > 0);
                // A null item leaves mForm.serverCode unchanged.
                ServerItem serverItem = serverAdapter.getItem(position);
                if (serverItem != null) {
                    mForm.serverCode = serverItem.serverCode;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //2. 最後回應的訊息
        lastReplyView = v.findViewById(R.id.button_last_reply);
        // The view starts with a count of 0 until the reply-notice response supplies the real
        // count and link.
        showLastReply(0, "");

        //3. 下一步的按鈕
        nextButton = v.findViewById(R.id.button_next);
        // The click handler checks both selections again, even though the button is enabled only
        // when both are past position 0.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Question form info
                if (groupSpinner.getSelectedItemPosition() != 0 && serverSpinner.getSelectedItemPosition() != 0) {
                    Bundle bundle = new Bundle();
                    // The form is carried to CategoryFragment in serialized form, which
                    // QuestionForm supports through Serializable.
                    bundle.putSerializable("EXTRA_QUESTION_INFO", mForm);
                    replaceFragment(CategoryFragment.class, bundle);
                }
            }
        });


    }

    @Override
    public void showGroups(ResponseData responseData) {
        // The adapter is cleared first, so a repeated response replaces the groups instead of
        // appending to them.
        groupAdapter.clear();
        if (responseData != null && responseData.getGroups() != null) {
            // Groups follow the map's key order. Each group takes its servers from the nested map
            // under the same code. For example, groups {"g1":"East"} with servers
            // {"g1":{"s1":"One"}} give one entry "East" holding ServerItem("s1","One").
            for (String code : responseData.getGroups().keySet()) {
                GroupItem item = new GroupItem();
                item.groupCode = code;
                item.groupName = responseData.getGroups().get(code);

                // Without a server map, servers stays null, and choosing that group leaves the
                // server list empty; so does a group missing from the map.
                if (responseData.getServers() != null) {
                    item.servers = new ArrayList<>();
                    Map<String, String> allServers = responseData.getServers().get(code);
                    if (allServers != null) {
                        for (String key : allServers.keySet()) {
                            item.servers.add(new ServerItem(key, allServers.get(key)));
                        }
                    }
                }
                groupAdapter.add(item);
            }
        }
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLastReply(int count, final String link) {
        // getString needs an attached fragment, so this method does nothing once the fragment has
        // been detached.
        if (!isAdded()) {
            return;
        }
        lastReplyView.setText(getString(R.string.wgstring_last_reply, count));
        lastReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebLauncher.openWebView(getActivity(), link);
            }
        });
    }

    //更新伺服器列表
    private void updateServers(int position) {
        //隱藏伺服器名稱
        serverSpinner.setSelection(0);
        // The selection has just been reset to position 0, and the adapter is cleared before
        // refilling. mForm.serverCode is reset only when the new group has a server list. A group
        // whose servers is null keeps the previous code.
        serverAdapter.clear();
        GroupItem groupItem = groupAdapter.getItem(position);
        if (groupItem != null && groupItem.servers != null) {
            serverAdapter.addAll(groupItem.servers);
            mForm.serverCode = null;
        }
        serverAdapter.notifyDataSetChanged();
    }

    @Override
    public void showUnEndCount(UnEndCount count) {
        if (count == null) {
            return;
        }

        //沒有開放案件，則disable後返回
        if (count.getIsOpen() == 0) {
            // An open flag of 0 disables both spinners and the next button and shows a message.
            // Any other value leaves the controls as they are.
            groupSpinner.setEnabled(false);
            serverSpinner.setEnabled(false);
            nextButton.setEnabled(false);
            showMessage(R.string.wgstring_with_undone_question_action);
        }
    }

    // 遊戲群組（群組 name）
    private class GroupItem {
        /**
         * ArrayAdapter displays each item through toString, so the spinner shows groupName while
         * groupCode stays hidden.
         */
        String groupCode;
        String groupName;
        List<ServerItem> servers;

        @Override
        public String toString() {
            return groupName;
        }
    }

    // 遊戲伺服器（伺服器 name）
    private class ServerItem {
        /**
         * serverCode is the value stored in the form, and serverName is the text the spinner
         * shows.
         */
        final String serverCode;
        final String serverName;

        ServerItem(String code, String serverName) {
            this.serverCode = code;
            this.serverName = serverName;
        }

        @Override
        public String toString() {
            return serverName;
        }
    }
}
