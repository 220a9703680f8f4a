/*
 * Fragment showing the user agreement and privacy policy, fetched asynchronously for the current
 * game code. Confirming needs both checkboxes ticked and a second confirmation in a dialog, which
 * then stores an agree timestamp in the user context and goes back. The viewOnly flag, read from
 * the arguments in getLayoutId, picks the layout. It also decides whether an earlier stored
 * timestamp triggers a policy-updated alert. The stored timestamp, when present, is shown with the
 * same message used by the confirm dialog.
 */
package ui.policy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import api.ApiClient;

import app.core.DialogHelper;
import app.network.call.ApiCallback;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.PolicyResponse;
import com.obmevio.android.event.EventError;

import base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PolicyFragment extends BaseFragment {

    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    private TextView agreementText;
    private CheckBox agreementCheckBox;
    private TextView policyText;
    private CheckBox policyCheckBox;
    private Button confirmButton;

    /**
     * True when the fragment is opened with EXTRA_VIEW_ONLY set, as the register hint does.
     */
    private boolean viewOnly;

    @Override
    protected int getLayoutId() {
        // With no arguments, viewOnly stays false, which gives the full layout and allows the
        // update alert in setupViews.
        if (getArguments() != null)
            viewOnly = getArguments().getBoolean("EXTRA_VIEW_ONLY");
        return viewOnly ? R.layout.fragment_auth_policy_for_register : R.layout.fragment_auth_policy;
    }

    @Override
    protected void setupViews(View root) {
        agreementText = root.findViewById(R.id.textview_agreement);
        // A scrolling movement method lets long agreement text scroll inside its TextView.
        agreementText.setMovementMethod(ScrollingMovementMethod.getInstance());

        policyText = root.findViewById(R.id.textview_policy);
        policyText.setMovementMethod(ScrollingMovementMethod.getInstance());

        agreementCheckBox = root.findViewById(R.id.checkbox_agreement);
        policyCheckBox = root.findViewById(R.id.checkbox_policy);

        Button skipButton = root.findViewById(R.id.button_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping returns without saving any agree timestamp.
                goBack();
            }
        });
        root.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancelPolicy();
            }
        });
        confirmButton = root.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both boxes must be ticked; otherwise only a warning is shown and nothing is
                // saved.
                if (!agreementCheckBox.isChecked() || !policyCheckBox.isChecked())
                    showMessage(R.string.wgstring_policy_warning);
                else {
                    // The timestamp is taken once, so the dialog text and the saved value are the
                    // same string even if the user waits before confirming.
                    final String agreeTime = timestampFormat.format(System.currentTimeMillis());
                    DialogHelper.showDialog(new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.wgstring_remind)
                            .setMessage(getString(R.string.wgstring_agree_action, agreeTime))
                            .setPositiveButton(R.string.wgstring_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The timestamp is saved only through the positive button;
                                    // closing the dialog any other way leaves the stored value
                                    // unchanged.
                                    WGSDK.get().getUserContext().saveAgreeTimestamp(agreeTime);
                                    goBack();
                                }
                            }));
                }
            }
        });

        // The request is asynchronous, and setEnabled(true) on the confirm button is called only
        // in onSuccess; on failure the texts are not filled and the error message is shown.
        ApiClient.getInstance().getCdnService().getPolicy(WGSDK.get().getGameCode())
                .enqueue(new ApiCallback<PolicyResponse>() {
                    @Override
                    public void onSuccess(PolicyResponse result) {
                        agreementText.setText(result.getAgreement());
                        policyText.setText(result.getPolicy());
                        confirmButton.setEnabled(true);
                    }

                    @Override
                    public void onFailed(EventError error) {
                        showMessage(error.getMessage());
                    }
                });

        String agreeTime = WGSDK.get().getUserContext().getAgreeTimestamp();

        TextView agreeTimeText = root.findViewById(R.id.textview_agree_timestamp);
        // A non-empty stored value means the user agreed earlier; an empty or null one leaves the
        // TextView as inflated.
        if (!TextUtils.isEmpty(agreeTime))
            agreeTimeText.setText(getString(R.string.wgstring_agree_action, agreeTime));

        // Earlier agreement outside view-only mode raises a non-cancelable alert about the updated
        // policy; its button has no listener, so it only closes the alert.
        if (!TextUtils.isEmpty(agreeTime) && !viewOnly)
            DialogHelper.showDialog(new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.wgstring_system_alert)
                    .setMessage(R.string.wgstring_policy_updated)
                    .setPositiveButton(R.string.wgstring_go, null)
                    .setCancelable(false));
    }
}
