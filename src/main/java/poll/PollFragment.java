/*
 * Shows one poll passed in the fragment arguments: its subject and description, a list of answer
 * options and a separate skip button. Tapping an option or the skip button opens a non-cancelable
 * dialog and sends the chosen item id, with the poll id captured in initView, to the member
 * service's submitPoll call. A successful reply stores the returned polled ids on userContext. The
 * option path submits as soon as its dialog appears, while the skip path submits only after the
 * user confirms, and both paths end by calling hideBall.
 */
package poll;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import app.core.DialogHelper;
import app.network.call.ApiCallback;
import app.ui.BaseFragment;

import com.obmevio.android.R;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.PollData;
import com.obmevio.android.api.response.PollItem;
import com.obmevio.android.event.EventError;
import com.obmevio.android.widget.view.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PollFragment extends BaseFragment implements View.OnClickListener {

    private OptionAdapter optionAdapter;
    /**
     * Most recently shown dialog from either click path; the option path's failure callback
     * dismisses it, so it is assigned before that request is sent.
     */
    private Dialog dialog;
    /**
     * Read from the poll data in initView and sent with every submission, so clicks only carry the
     * right poll id after initView has run.
     */
    private int pollId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_questionnaire;
    }

    /**
     * Handles only the skip button, whose tag initView sets to the fourth poll item. The confirm
     * button submits that item; the negative button passes a null listener and only closes the
     * dialog.
     */
    @Override
    public void onClick(View v) {
        PollItem pollItem = (PollItem)v.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.wgstring_warning)
                .setMessage(pollItem.getMessage())
                .setCancelable(false)
                .setPositiveButton(R.string.wgstring_back_game, (d, e) -> {
                    ApiClient.getInstance()
                            .getMemberService()
                            .submitPoll("", "", pollId, pollItem.getId())
                            .enqueue(new ApiCallback<ApiResponse>() {
                                @Override
                                public void onSuccess(ApiResponse response) {
                                    userContext.savePolledIds(response.getData().getPolledIds());
                                }

                                @Override
                                public void onFailed(EventError error) {
                                }
                            });
                    // Runs as soon as the request is queued, not when its response arrives.
                    hideBall();
                })
                .setNegativeButton(R.string.wgstring_pre_step, null);
        this.dialog = DialogHelper.showDialog(builder);
    }

    @Override
    protected void initView(View rootView) {
        // Requires arguments holding a PollData under EXTRA_POLL; without them the calls below
        // throw on null.
        Bundle args = getArguments();
        PollData pollData = (PollData) args.getSerializable("EXTRA_POLL");
        pollId = pollData.getId();

        ((TextView)rootView.findViewById(R.id.textview_subject)).setText(pollData.getSubject());
        ((TextView)rootView.findViewById(R.id.textview_desc)).setText(pollData.getDescription());

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.choose_space)));
        optionAdapter = new OptionAdapter();
        recyclerView.setAdapter(optionAdapter);
        // The item list needs at least four entries: indices 0 to 2 become the listed options and
        // index 3 becomes the skip button, and a shorter list throws IndexOutOfBoundsException.
        for(int i =0; i < 3; i++) {
            optionAdapter.addItem(pollData.getItems().get(i));
        }
        // addItem does not notify the adapter, so this single call covers all three additions.
        optionAdapter.notifyDataSetChanged();

        PollItem skip = pollData.getItems().get(3);
        TextView skipButton = rootView.findViewById(R.id.textview_skip);
        skipButton.setOnClickListener(this);
        skipButton.setText(skip.getTitle());
        // The tag carries the skip item into onClick, which reads it back from the clicked view.
        skipButton.setTag(skip);
    }

    private class OptionAdapter extends RecyclerView.Adapter<OptionHolder> {
        private LayoutInflater inflater;
        private List<PollItem> items;

        OptionAdapter() {
            items = new ArrayList<>();
        }

        @Override
        public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater is built once from the first parent's context and reused for every
            // later holder.
            if(inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }

            return new OptionHolder(inflater.inflate(R.layout.item_choose, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(OptionHolder holder, int position) {
            holder.bind(items.get(position));
        }

        void addItem(PollItem item) {
            items.add(item);
        }
    }

    private class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OptionHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * The item_choose root view is cast to TextView, so that layout's root has to be a
         * TextView; the tag lets onClick find the bound item.
         */
        void bind(PollItem pollItem) {
            ((TextView)itemView).setText(pollItem.getTitle());
            itemView.setTag(pollItem);
        }

        @Override
        public void onClick(View view) {
            final PollItem pollItem = (PollItem)view.getTag();
            // buttonType picks both the label and the action: 1 shows the back-to-game label, 2
            // opens this app's store page through a market URI built from the package name, 3
            // opens the item's external link, and any other value only calls hideBall.
            int resId = R.string.wgstring_confirm;
            if(pollItem.getButtonType() == 1) {
                resId = R.string.wgstring_back_game;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.wgstring_thanks)
                    .setMessage(pollItem.getMessage())
                    .setCancelable(false)
                    .setPositiveButton(resId, (d, e) -> {
                            switch (pollItem.getButtonType()) {
                                case 2:
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                                    break;
                                case 3:
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pollItem.getExternalLink())));
                                    break;
                            }
                            hideBall();
                    });
            // Stored before the request below is sent so that its failure callback can dismiss it.
            dialog = DialogHelper.showDialog(builder);

            // Sent right away when the dialog appears, whether or not the user presses its button.
            ApiClient.getInstance()
                    .getMemberService()
                    .submitPoll("", "", pollId, pollItem.getId())
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            userContext.savePolledIds(response.getData().getPolledIds());
                        }

                        @Override
                        public void onFailed(EventError error) {
                            // On failure the dialog is closed, hideBall runs and the error message
                            // goes to moveToPosition; the null check covers showDialog returning
                            // null.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            hideBall();
                            moveToPosition(error.getMessage());
                        }
                    });
        }
    }

}
