/*
 * Gift-code screen. It shows the target server name and role name, enables submit only while the
 * input has text, and on click hands the typed code to WGSDK.clickGiftSend and then clears the
 * input. The server name comes from an asynchronous server-list request. The role name is read
 * directly from WGSDK.
 */
package app.gift;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.ApiClient;

import app.network.call.ApiCallback;
import app.ui.BaseFragment;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.event.EventError;

public class GiftFragment extends BaseFragment {

    private EditText inputView;
    private TextView serverNameView;
    private Button submitButton;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_gift;
    }

    @Override
    protected void initView(View view) {
        //1. 取得伺服器名稱
        serverNameView = view.findViewById(R.id.textview_server_name);
        // The reply arrives after initView has returned, so until then the server label keeps its
        // layout text.
        ApiClient.getInstance().getMemberService().getServers("").enqueue(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    // The current server code from WGSDK is looked up in the groups map of the
                    // response. Any exception, such as null data or null groups, is swallowed and
                    // leaves the label unchanged.
                    serverNameView.setText(getString(R.string.wgstring_target_server_name, response.getData().getGroups().get(WGSDK.get().getServerCode())));
                } catch (Exception e) {
                    //何異常攏免處理啊～
                }
            }

            @Override
            public void onFailed(EventError error) {
                // On failure, the error message goes to moveToPosition.
                moveToPosition(error.getMessage());
            }
        });

        //2. 角色名稱
        TextView roleNameView = view.findViewById(R.id.textview_role_name);
        roleNameView.setText(getString(R.string.wgstring_target_role_name, WGSDK.get().getRoleName()));
        //3. 輸入
        inputView = view.findViewById(R.id.edittext_input);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // submitButton is assigned a few lines below. The watcher runs only on later text
                // changes, so the field is set by then. For example, text "AB" (length 2) enables
                // the button, and an empty field disables it.
                submitButton.setEnabled(s.length() > 0);
            }
        });
        //4. 按鈕
        submitButton = view.findViewById(R.id.button_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WGSDK.get().clickGiftSend(inputView.getText().toString());
                // Clearing the text fires afterTextChanged with length 0, which disables submit
                // again until the user types a new code.
                inputView.getText().clear();
            }
        });
    }
}
