package app.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import app.network.call.ApiCallback;
import app.ui.BaseFragment;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.WebLauncher;
import com.obmevio.android.api.response.PaymentInfo;
import com.obmevio.android.api.response.PaymentResponse;
import com.obmevio.android.event.EventError;
import com.obmevio.android.widget.view.EmptyRecyclerView;
import com.obmevio.android.widget.view.SpacingItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentFragment extends BaseFragment {

    private PaymentAdapter adapter;

    /**
     * Locale.ENGLISH keeps the digits and separators the same whatever the device locale is: a
     * four-digit year and a 24-hour clock.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_payment;
    }

    @Override
    protected void initView(View view) {
        EmptyRecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.payment_space)));
        // The adapter is kept in a field so the request callback can fill it later.
        recyclerView.setAdapter(adapter = new PaymentAdapter());

        View emptyView = view.findViewById(R.id.textview_empty);
        // The empty view shows while the adapter has no items. For non-CRM members that is the
        // final state, because no request is made for them.
        recyclerView.setEmptyView(emptyView);
        // Only CRM members load payment records. Everyone else still gets the pay-log button
        // below.
        if (WGSDK.get().getUserContext().isValidLogin()) {
            ApiClient.getInstance().getMemberService().getPaymentList("", "").enqueue(new ApiCallback<PaymentResponse>() {
                @Override
                public void onSuccess(PaymentResponse response) {
                    adapter.setItems(response.getData());
                }

                @Override
                public void onFailed(EventError eventError) {
                    moveToPosition(eventError.getMessage());
                }
            });
        }
        //檢視訂單按鈕
        Button payLogButton = view.findViewById(R.id.button_search);
        payLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //開啟購買紀錄網頁
                WebLauncher.openWebView(getActivity(), ApiClient.getInstance().getPayLogUrl());
            }
        });
    }

    /**
     * The adapter owns its own list. setItems copies the entries in, so later changes to the
     * response list do not reach the adapter.
     */
    private class PaymentAdapter extends RecyclerView.Adapter<PaymentViewHolder> {
        private List<PaymentInfo> items = new ArrayList<>();

        private LayoutInflater inflater;
        @Override
        public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater is created once from the first parent's context and reused for every
            // row.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            return new PaymentViewHolder(inflater.inflate(R.layout.item_payment, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(PaymentViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        /**
         * A null list leaves the adapter empty. The whole list is replaced, so a full refresh is
         * signalled.
         */
        void setItems(List<PaymentInfo> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    private class PaymentViewHolder extends RecyclerView.ViewHolder {
        private TextView numberView;
        private TextView dateView;
        private TextView priceView;
        private TextView statusView;

        PaymentViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.textview_pay_number);
            dateView = itemView.findViewById(R.id.textview_pay_date);
            priceView = itemView.findViewById(R.id.textview_pay_price);
            statusView = itemView.findViewById(R.id.textview_pay_status);
        }

        void bind(PaymentInfo item) {
            // 訂單編號：[order_pay_id]
            // 付款時間：[exchange_finished_date]
            // 購買金額：[money]
            // 訂單狀態：[exchange_status]
            numberView.setText(getString(R.string.wgstring_pay_number, item.getOrderPayId()));
            // The value is in seconds and is multiplied by 1000 to get milliseconds, e.g. 90
            // becomes 90000. The L suffix makes the arithmetic long, so large second counts do not
            // overflow int.
            dateView.setText(getString(R.string.wgstring_pay_date, dateFormat.format(item.getExchangeFinishedDate() * 1000L)));
            priceView.setText(getString(R.string.wgstring_pay_price, item.getMoney()));
            // A status other than 1, 0, -1 or -2 leaves this empty, so only the label prefix is
            // shown.
            String status = "";
            switch (item.getExchangeStatus()) {
                case 1: //兌換成功
                    status = getString(R.string.wgstring_pay_status_success);
                    break;
                case 0: //兌換中
                    status = getString(R.string.wgstring_pay_status_doing);
                    break;
                case -1: //等待支付
                    status = getString(R.string.wgstring_pay_status_waiting);
                    break;
                case -2: //交易失敗
                    status = getString(R.string.wgstring_pay_status_failed);
                    break;
            }
            statusView.setText(getString(R.string.wgstring_pay_status, status));
        }
    }
}
