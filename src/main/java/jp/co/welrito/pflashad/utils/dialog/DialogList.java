/*
 * Shows a titled list of the SelectItem.Data entries passed under ITEM and hands the tapped entry
 * to the host activity. onCreateView binds the entries to a SelectItemAdapter, and onStart then
 * sizes the window. The click listener chooses its action by host type. ContractMonthActivity and
 * ChartActivity receive the item through selectDialogItem. QuotationActivity is finished and
 * started again with the item's values. Any other host gets no response.
 */
package jp.co.welrito.pflashad.utils.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Objects;

import jp.co.welrito.pflashad.BaseActivity;
import jp.co.welrito.pflashad.ChartActivity;
import jp.co.welrito.pflashad.ContractMonthActivity;
import jp.co.welrito.pflashad.QuotationActivity;
import jp.co.welrito.pflashad.R;
import jp.co.welrito.pflashad.adapters.SelectItemAdapter;
import jp.co.welrito.pflashad.utils.items.SelectItem;

public class DialogList extends DialogFragment {

    /**
     * Argument keys; FULL_SCREEN and WRAP_CONTENT are optional flags that default to false.
     */
    public static final String ITEM = "item";
    public static final String TITLE = "title";
    public static final String FULL_SCREEN = "full_screen";
    public static final String WRAP_CONTENT = "wrap_content";


    /**
     * Tag names for telling shown dialogs apart; this class never reads them.
     */
    public static final String TAG_SELECT_MENU = "select_menu";
    public static final String TAG_SELECT_TAGNAME = "select_tagname";
    public static final String TAG_SELECT_TAGUNIT = "select_tag_unit";
    public static final String TAG_SELECT_MINUTE = "select_minute";

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        // Missing arguments are tolerated here and lead to the 90% sizing branch.
        if (args != null && args.getBoolean(FULL_SCREEN, false)) {
            Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            WindowManager.LayoutParams params = Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).getAttributes();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Width is truncated to an int, so a 1080-pixel-wide display gives 972. Height is set
            // the same way unless WRAP_CONTENT is true, in which case the window keeps the height
            // already in its attributes.
            params.width = (int)(metrics.widthPixels * 0.90);
            if (args == null || !args.getBoolean(WRAP_CONTENT, false)) {
                params.height = (int)(metrics.heightPixels * 0.90);
            }
            // Editing the attribute object alone does not resize the window; setAttributes applies
            // the change.
            Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setAttributes(params);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Unlike onStart, this dereferences the arguments directly, so they must be set, with the
        // list stored as a Parcelable list under ITEM.
        ArrayList<SelectItem.Data> items = args.getParcelableArrayList(ITEM);
        View base_layout = inflater.inflate(R.layout.dialog_list,container, false);
        TextView title_txt = base_layout.findViewById(R.id.dialog_title);
        title_txt.setText(args.getString(TITLE));
        SelectItemAdapter adapter = new SelectItemAdapter(Objects.requireNonNull(getContext()), items);
        ListView listView = base_layout.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.deferNotifyDataSetChanged();
        listView.setOnItemClickListener(mListViewListener);

        return base_layout;
    }

    private final AdapterView.OnItemClickListener mListViewListener = (parent, view, position, id) -> {
        // getView is null once the view is gone, and the adapter is read back from that view, so a
        // late click is ignored.
        if (getView() == null) {
            return;
        }
        ListView list_view = getView().findViewById(android.R.id.list);
        SelectItemAdapter adapter = (SelectItemAdapter) list_view.getAdapter();
        SelectItem.Data item = adapter.getItem(position);
        // These arguments are used only by the QuotationActivity branch.
        Bundle args = new Bundle();
        args.putString(BaseActivity.ARGS_TAGNAME, item.getTagname());
        args.putString(BaseActivity.ARGS_DISPNAME, item.getDispname());
        args.putInt(BaseActivity.ARGS_SPOT_FLAG, item.getSpotFlag());
        // The type test uses getActivity, but the cast uses the clicked row's context, so that
        // context must be the same activity.
        if (getActivity() instanceof ContractMonthActivity) {
            ((ContractMonthActivity)view.getContext()).selectDialogItem(item);
        } else if (getActivity() instanceof QuotationActivity) {
            ((QuotationActivity)view.getContext()).finish();
            // The current quotation screen is finished first, then a new one is started with the
            // chosen item's tagname, display name and spot flag.
            Intent intent = new Intent(view.getContext(), QuotationActivity.class);
            intent.putExtra(BaseActivity.BUNDLE_ARGS_NAME, args);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (getActivity() instanceof ChartActivity) {
            ((ChartActivity)view.getContext()).selectDialogItem(item);
        }
    };
}
