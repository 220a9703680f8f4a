/*
 * Shows a not-enough-points screen with the points passed in, and a three-part sentence whose
 * middle part is a tappable link to the shop URL. Both argument keys are written by BonusFragment.
 */
package app.bonus;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import app.ui.BaseFragment;

import com.obmevio.android.R;

public class LackBonusFragment extends BaseFragment {

    @Override
    protected void initView(View view) {
        // Needs non-null arguments; a missing points key reads as 0.
        int pointsValue = getArguments().getInt("extra_points_info");
        String shopUrl = getArguments().getString("extra_shop_info");

        ((TextView)view.findViewById(R.id.textview_valid_points))
                .setText(getString(R.string.wgstring_valid_points, pointsValue));

        TextView errorInfo = view.findViewById(R.id.tv_error_info_link);
        String link = getString(R.string.wgstring_lack_bonus_result_link2);
        SpannableString spannableString= new SpannableString(link);
        ColoredLinkSpan colorSpan = new ColoredLinkSpan(shopUrl);
        // The span covers the whole middle string, so all of that text opens shopUrl.
        spannableString.setSpan(colorSpan,0,link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        errorInfo.append(getString(R.string.wgstring_lack_bonus_result_link1));
        errorInfo.append(spannableString);
        errorInfo.append(getString(R.string.wgstring_lack_bonus_result_link3));
        // LinkMovementMethod is needed so that taps on the text reach the URLSpan's onClick.
        errorInfo.setMovementMethod(LinkMovementMethod.getInstance());



    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_lack_bonus;
    }

    /**
     * 设置链接高亮颜色
     */
    public static class ColoredLinkSpan extends URLSpan {

        public ColoredLinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            super.onClick(widget);
        }

        @Override
        public void updateDrawState( TextPaint ds) {
            ds.setColor(Color.parseColor("#A10200"));
            ds.setUnderlineText(false);
        }
    }
}
