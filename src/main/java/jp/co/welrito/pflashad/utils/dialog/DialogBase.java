/*
 * Builds a title-less dialog in a transparent window, taking all of its content from the arguments
 * Bundle. onCreateView inflates the layout given under LAYOUT_ID, or dialog_base when none is
 * given. It then fills the title, positive button, negative button and message in that order, and
 * applies the cancelable flag, which defaults to true. Each filler looks up its view by id and
 * does nothing when the layout lacks that view, so a custom layout may leave parts out. Arguments
 * must be set before the dialog is shown, because onCreateView reads them without a null check.
 */
package jp.co.welrito.pflashad.utils.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.co.welrito.pflashad.R;

import org.apache.commons.lang3.StringUtils;

public class DialogBase extends DialogFragment {

    public static final String POSITIVE_ID = "positiveId";
    public static final String NEGATIVE_ID = "negativeId";
    public static final String LAYOUT_ID = "layoutId";
    public static final String MESSAGE_ID = "messageId";
    public static final String MESSAGE_LAYOUT_ID = "messageLayoutId";
    public static final String TITLE_ID = "titleId";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String CANCELABLE = "cancelable";
    public static final String POSITIVE_TAG_STR = "positiveTagString";

    /**
     * Sentinel read from TITLE_ID, POSITIVE_ID or NEGATIVE_ID that hides the matching view instead
     * of setting its text.
     */
    public static final int VIEW_GONE = -1;
    /**
     * Tag names for telling shown dialogs apart; this class never reads them itself.
     */
    public static final String TAG_UPDATE_INFO = "update_info";
    public static final String TAG_REG_ERROR = "reg_error";
    public static final String TAG_INFO = "info";
    public static final String TAG_SEND_ERROR = "send_error";
    public static final String TAG_SERVER_ERROR = "server_error";
    public static final String TAG_ERROR_AND_FINISH = "error";
    public static final String TAG_NETWORK_ERROR = "network_error";

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            // Color 0 is fully transparent, so only the inflated layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        View base_layout = inflater.inflate(args.getInt(LAYOUT_ID, R.layout.dialog_base),container, false);
        setTitle(base_layout, args);
        setPositiveBtn(base_layout, args);
        setNegativeBtn(base_layout, args);
        setMessage(base_layout, args, inflater);
        setCancelable(args.getBoolean(CANCELABLE, true));
        return base_layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelListener();
    }

    private void setTitle(View base_layout, Bundle args) {
        TextView title_txt = base_layout.findViewById(R.id.dialog_title);
        if (title_txt == null) {
            return;
        }
        // A non-empty TITLE string wins over TITLE_ID. When neither is given, getInt falls back to
        // VIEW_GONE and the title is hidden.
        String str = args.getString(TITLE, "");
        if (!StringUtils.isEmpty(str)) {
            title_txt.setText(str);
            return;
        }
        int r_id = args.getInt(TITLE_ID, VIEW_GONE);
        if (r_id == VIEW_GONE) {
            title_txt.setVisibility(View.GONE);
        } else {
            title_txt.setText(r_id);
        }
    }

    private void setMessage(View base_layout, Bundle args, LayoutInflater inflater) {
        TextView msg_txt = base_layout.findViewById(R.id.dialog_message);
        if (msg_txt == null) {
            return;
        }
        // Sources are tried in order: the MESSAGE string, then the MESSAGE_ID resource, then the
        // MESSAGE_LAYOUT_ID layout, where 0 means absent. If none is given, the text view stays as
        // laid out and is not hidden.
        String str = args.getString(MESSAGE, "");
        if (!StringUtils.isEmpty(str)) {
            msg_txt.setText(str);
            return;
        }
        int r_id = args.getInt(MESSAGE_ID, 0);
        if (r_id != 0) {
            msg_txt.setText(r_id);
            return;
        }
        int l_id = args.getInt(MESSAGE_LAYOUT_ID, 0);
        if (l_id == 0) {
            return;
        }
        // The layout is inflated with no parent, so its root's layout_ attributes are dropped and
        // addView supplies default parameters. The layout must contain message_holder here,
        // because it is used without a null check.
        View view = inflater.inflate(l_id, null, false);
        LinearLayout msgHolder = base_layout.findViewById(R.id.message_holder);
        msgHolder.removeAllViewsInLayout();
        msgHolder.addView(view);
    }

    private void setPositiveBtn(View base_layout, Bundle args) {
        Button positive_btn = base_layout.findViewById(R.id.positive_btn);
        if (positive_btn == null) {
            return;
        }
        // getInt without a default returns 0 for a missing key, which gives three cases: 0 keeps
        // the label from the layout, VIEW_GONE hides the button, and any other value is used as a
        // string resource id.
        int r_id = args.getInt(POSITIVE_ID);
        if (r_id != VIEW_GONE) {
            if (r_id != 0) {
                positive_btn.setText(r_id);
                String tagStr = args.getString(POSITIVE_TAG_STR);
                if (!StringUtils.isEmpty(tagStr)) {
                    // Keying the tag by a resource id keeps it apart from the view's plain setTag
                    // value.
                    positive_btn.setTag(R.string.tag_dialog_positive_btn, tagStr);
                }
            }
        } else {
            positive_btn.setVisibility(View.GONE);
        }
    }

    private void setNegativeBtn(View base_layout, Bundle args) {
        Button negative_btn = base_layout.findViewById(R.id.negative_btn);
        if (negative_btn == null) {
            return;
        }
        // Same three cases as the positive button, but no tag is attached.
        int r_id = args.getInt(NEGATIVE_ID);
        if (r_id != VIEW_GONE) {
            if (r_id != 0) {
                negative_btn.setText(r_id);
            }
        } else {
            negative_btn.setVisibility(View.GONE);
        }
    }

    private void setCancelListener() {
    }
}
